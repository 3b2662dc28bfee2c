/*
 * Holds the views of one RecyclerView row showing a Hire, looking each one up once in the
 * constructor so binding code can reuse them without further findViewById calls. mItem and
 * mPosition are not set here. toString appends the subtext's current text to the default holder
 * description.
 */
package com.beltato.portable.taximeter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class myViewHolder extends RecyclerView.ViewHolder {
    final CardView mCView;
    final TextView mPriceView,label_price_unit,subtext_distance;
    final TextView mContentView;
    final ImageView mImView;
    final ImageButton mPrint;
    Hire mItem;
    int mPosition;

    myViewHolder(View view) {
        super(view);

        mCView=view.findViewById(R.id.cv);
        mImView=view.findViewById(R.id.icon);
        mPriceView=view.findViewById(R.id.label);
        label_price_unit=view.findViewById(R.id.label_price_unit);
        mContentView=view.findViewById(R.id.subtext);
        subtext_distance=view.findViewById(R.id.subtext_distance);
        mPrint=view.findViewById(R.id.print);

    }

    @Override
    public String toString() {
        return super.toString() + " '" + mContentView.getText() + "'";
    }
}
