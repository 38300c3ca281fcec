package br.com.zentavio.taxi.taximachine.obj.json;

/**
 * Upload of a diagnostic report (the report's JSON as text).
 */
public class EnviarDiagnosticoObj {
    private String dataHoraInicio;
    private String diagnostico;

    public EnviarDiagnosticoObj(String dataHoraInicio, String diagnostico) {
        this.dataHoraInicio = dataHoraInicio;
        this.diagnostico = diagnostico;
    }
}
