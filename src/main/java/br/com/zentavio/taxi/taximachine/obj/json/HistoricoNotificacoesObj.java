/*
 * Answer of the notification history. Its response wraps the notificacoes array, and each entry
 * has an id, title, text, date, type code and seen flag.
 */
package br.com.zentavio.taxi.taximachine.obj.json;

import br.com.zentavio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

public class HistoricoNotificacoesObj extends DefaultObj {
    private HistoricoNotificacaoJson response;

    public HistoricoNotificacaoJson getResponse() {
        return response;
    }

    /**
     * notificacoes newest first.
     */
    public static class HistoricoNotificacaoJson implements Serializable {
        /**
         * Null when the answer has no notificacoes key.
         */
        private NotificacaoObj[] notificacoes;

        public NotificacaoObj[] getNotificacoes() {
            return notificacoes;
        }
    }

    /**
     * tipo_notificacao holds a TipoNotificacaoEnum code; visto = already seen (automatic ones).
     */
    public static class NotificacaoObj implements Serializable {
        /**
         * A primitive, so an entry without an id reads as 0.
         */
        private int id;
        private String titulo;
        private String mensagem;
        /**
         * Date kept as server text; nothing here parses it.
         */
        private String dataMensagem;
        private String tipo_notificacao;
        /**
         * A primitive, so an entry without the key reads as unseen.
         */
        private boolean visto;

        public int getId() {
            return id;
        }

        public String getTitulo() {
            return titulo;
        }

        public String getMensagem() {
            return mensagem;
        }

        public String getDataMensagem() {
            return dataMensagem;
        }

        public String getTipo_notificacao() {
            return tipo_notificacao;
        }

        public boolean isVisto() {
            return visto;
        }
    }
}
