package br.com.zentavio.taxi.taximachine.obj.json;

import java.io.Serializable;

/**
 * A chat conversation of the driver; grupo = group chat (the private one is with the central).
 */
public class Conversa implements Serializable {
    private String nome;
    private boolean grupo;

    public String getNome() {
        return nome;
    }

    public boolean isGrupo() {
        return grupo;
    }
}
