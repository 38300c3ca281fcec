package br.com.zentavio.taxi.taximachine.obj.json;

import java.io.Serializable;

/**
 * A chat message: eu = sent by this driver, sq = sequence number.
 */
public class MensagemJson implements Serializable {
    public boolean eu;
    public String sq;
}
