/*
 * One field-level error: the name of the field it concerns and the message for it.
 */
package br.com.zentavio.taxi.taximachine.obj.json;

import java.io.Serializable;

public class ValidationErrors implements Serializable {
    private String field;
    private String message;

    public String getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }
}
