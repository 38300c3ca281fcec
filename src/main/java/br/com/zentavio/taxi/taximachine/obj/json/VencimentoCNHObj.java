/*
 * Sends the expiry date of the driver's licence and receives the licence status the server derives
 * from it.
 */
package br.com.zentavio.taxi.taximachine.obj.json;

import br.com.zentavio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Request (CNH expiry date, "yyyy-MM-dd") and answer (the new CNH status code).
 */
public class VencimentoCNHObj extends DefaultObj {
    private String dataVencimentoCnh;
    private VencimentoCNHJson response;

    /**
     * No format check happens here; the string is sent as given.
     */
    public void setDataVencimentoCnh(String dataVencimentoCnh) {
        this.dataVencimentoCnh = dataVencimentoCnh;
    }

    public VencimentoCNHJson getResponse() {
        return response;
    }

    public static class VencimentoCNHJson implements Serializable {
        /**
         * Kept as raw text; nothing here maps it to a meaning.
         */
        private String statusVencimentoCnh;

        public String getStatusVencimentoCnh() {
            return statusVencimentoCnh;
        }
    }
}
