/*
 * Persists the list of Hire records as one Gson JSON string under the key arrayListHire, in a
 * private SharedPreferences file of the same name. Every operation reads and parses the whole
 * list, changes it in memory and writes the whole list back. Exceptions are swallowed: writes fail
 * silently, reads return null, and deleteHire reports them in its message.
 */
package com.beltato.portable.taximeter;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressWarnings({"SameParameterValue", "unused", "RedundantThrows"})
class PTDatabase {

    private final Context context;
    private SharedPreferences sharedPreferences;
    private final Gson gson = new Gson();
    // Scratch copy overwritten by each public call; later calls do not rely on what it holds.
    private ArrayList<Hire> arrayListHire;

    public PTDatabase(final Context context) {
        this.context = context;
    }

    // Overwrites any created and modified times the caller set and does not check ids, so adding
    // the same id twice stores two records and lookups find only the first.
    public void addHire(final Hire newHire) {
        try {
            arrayListHire = getArrayListHire();
            if (arrayListHire == null) {
                arrayListHire = new ArrayList<>();
            }
            newHire.setLongCreated(Calendar.getInstance()
                    .getTimeInMillis());
            newHire.setLongModified(Calendar.getInstance()
                    .getTimeInMillis());
            arrayListHire.add(newHire);
            saveArrayListHire(arrayListHire);
        } catch (final Exception ignored) {
        }
    }

    // Replaces the first record with a matching id at the same position, which keeps the list
    // order; the stored creation time gives way to the one in existingHire. With no match, nothing
    // is written.
    public void appendHire(final Hire existingHire) {
        try {
            arrayListHire = getArrayListHire();
            if (arrayListHire != null) {
                for (int i = 0; i < arrayListHire.size(); i++) {
                    if (arrayListHire.get(i)
                            .getId() == existingHire.getId()) {
                        arrayListHire.remove(i);
                        existingHire.setLongModified(Calendar.getInstance()
                                .getTimeInMillis());
                        arrayListHire.add(i, existingHire);
                        saveArrayListHire(arrayListHire);
                        break;
                    }
                }
            }
        } catch (final Exception ignored) {
        }
    }

    // Returns an object freshly built from the stored JSON, so changes made to it are kept only
    // after appendHire.
    public Hire getHire(final int hireID) {
        try {
            arrayListHire = getArrayListHire();
            if (arrayListHire != null) {
                for (int i = 0; i < arrayListHire.size(); i++) {
                    if (arrayListHire.get(i)
                            .getId() == hireID) {
                        return arrayListHire.get(i);
                    }
                }
            }
        } catch (final Exception exception) {
            return null;
        }
        return null;
    }

    // Returns the deleted message when the first matching record is removed, an empty string when
    // there is no match or no stored list, and the error text if an exception occurs.
    public String deleteHire(final int hireID) {
        String stringResult;
        try {
            stringResult = "";
            arrayListHire = getArrayListHire();
            if (arrayListHire != null) {
                for (int i = 0; i < arrayListHire.size(); i++) {
                    if (arrayListHire.get(i)
                            .getId()== hireID) {
                        arrayListHire.remove(i);
                        saveArrayListHire(arrayListHire);
                        stringResult = "\"Hire\" " + context.getString(R.string.deleted);
                        break;
                    }
                    stringResult = "";
                }
            } else {
                stringResult = "";
            }
        } catch (final Exception exception) {
            stringResult = context.getString(R.string.notsuccess) + exception.getMessage();
        }
        return stringResult;
    }

    public ArrayList<Hire> getArrayListHire() {
        ArrayList<Hire> arrayListHire = null;
        try {
            // Yields null when the stored text gives no list or cannot be parsed; callers treat
            // null as having no hires.
            arrayListHire = gson.fromJson(getStringJsonfromSharedPreferences(),
                    new HireListTypeToken().getType());
        } catch (final Exception ignored) {
        }
        return arrayListHire;
    }

    private boolean saveArrayListHire(final ArrayList<Hire> arrayListHire) {
        boolean savestatus = false;
        try {
            final String jsonHireList = gson.toJson(arrayListHire);
            savestatus = saveStringJsontoSharedPreferences(jsonHireList);
        } catch (final Exception ignored) {
        }
        return savestatus;
    }

    private String getStringJsonfromSharedPreferences() {
        try {
            // The file name and key must match saveStringJsontoSharedPreferences.
            sharedPreferences = context.getSharedPreferences("arrayListHire", Context.MODE_PRIVATE);
            return sharedPreferences.getString("arrayListHire", "");
        } catch (final Exception exception) {
            return null;
        }
    }

    private boolean saveStringJsontoSharedPreferences(final String stringJson) {
        try {
            sharedPreferences =  context.getSharedPreferences("arrayListHire", Context.MODE_PRIVATE);
            final SharedPreferences.Editor sharedPreferenceseditor = sharedPreferences.edit();
            sharedPreferenceseditor.putString("arrayListHire", stringJson);
            // apply updates the in-memory preferences at once and writes the file in the
            // background, so true here means queued, not yet on disk.
            sharedPreferenceseditor.apply();
        } catch (final Exception exception) {
            return false;
        }
        return true;
    }

    // Subclassing TypeToken keeps the ArrayList<Hire> type at runtime, so Gson builds Hire objects
    // instead of generic maps.
    class HireListTypeToken extends TypeToken<ArrayList<Hire>> {
    }
}
