/*
 * Keeps a list of e-mail strings in a private preferences file, stored as a size key plus one key
 * per index. addEmail reads the list, appends the address and writes the whole list back.
 */
package br.com.zentavio.taxi.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.zentavio.taxi.taximachine.util.Util;

public class EmailListSetupObj {
    private SharedPreferences prefs;
    private static String arrayName = "TXMCloud_Email_Login";

    public EmailListSetupObj(Context context) {
        prefs = context.getSharedPreferences("TXMCloud_Email_List", Context.MODE_PRIVATE);
    }

    /**
     * Entries past a shorter new size stay in the file, but loadArray ignores them because it
     * reads only up to the stored size.
     */
    public void saveArray(String[] array){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(arrayName + "_size", array.length);
        for (int i = 0; i < array.length; i++)
            editor.putString(arrayName + "_" + i, array[i]);
        editor.apply();
    }

    /**
     * Returns an empty array if nothing was saved; an index key that is missing yields null.
     */
    public String[] loadArray() {
        int size = prefs.getInt(arrayName + "_size", 0);
        String array[] = new String[size];
        for (int i = 0; i < size; i++)
            array[i] = prefs.getString(arrayName + "_" + i, null);
        return array;
    }

    public void addEmail(String email){
        String[] emails = loadArray();
        emails = Util.addend(emails, email);
        saveArray(emails);
    }
}
