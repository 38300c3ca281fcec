/*
 * Carries the common status of a result: a success flag, plain error strings, per-field validation
 * errors and an optional time value. getErrorMessage folds the errors into one text, and getError
 * looks up the message for a single field. Subclasses inherit this status alongside their own
 * data.
 */
package br.com.zentavio.taxi.taximachine.obj;

import br.com.zentavio.taxi.taximachine.obj.json.ValidationErrors;
import br.com.zentavio.taxi.taximachine.util.Util;

import java.io.Serializable;

public class DefaultObj implements Serializable{
	private static final long serialVersionUID = 3951621082754628110L;
	private boolean success;
	/**
	 * Exposed through getErros and setErros.
	 */
	private String[] errors;
	private ValidationErrors[] validationErrors;
	private Integer time;

	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public String[] getErros() {
		return errors;
	}
	public void setErros(String[] erros) {
		this.errors = erros;
	}
	public ValidationErrors[] getValidationErrors() {
		return validationErrors;
	}
	public void setValidationErrors(ValidationErrors[] validationErrors) {
		this.validationErrors = validationErrors;
	}
	/**
	 * Pega todos os erros existentes em todos os atributos, concatenando em uma string.
	 */
	public String getErrorMessage() {
		// Plain errors take priority, and validation messages are used only when errors is null or
		// empty. A newline goes before an entry only once the builder already holds text, so
		// {"a","b"} becomes "a\nb". If both arrays are null or empty, the result is null rather
		// than "".
		StringBuilder errorBuilder = new StringBuilder();

		if (errors != null && errors.length > 0) {
			for (String erro : errors) {
				errorBuilder.append(Util.ehVazio(errorBuilder.toString()) ? "" : "\n").append(erro);
			}

			return errorBuilder.toString();
		} else if (validationErrors != null && validationErrors.length > 0) {
			for (ValidationErrors validationError : validationErrors) {
				errorBuilder.append(Util.ehVazio(errorBuilder.toString()) ? "" : "\n").append(validationError.getMessage());
			}

			return errorBuilder.toString();

		} else {
			return null;
		}
	}
	/**
	 * Retorna a mensagem de erro para o campo informado.
	 *
	 * se o campo for NULL é retornado NULL
	 *
	 */
	public String getError(String fieldName){
		// Returns null when there are no validation errors, when the field name is null, or when
		// no entry matches.
		if(validationErrors == null || validationErrors.length == 0){
			return null;
		}

		if(fieldName == null){
			return null;
		}

		for(int i = 0; i < validationErrors.length;i++){
			// The match ignores case and the first match wins, so "Email" finds an entry stored
			// under "email".
			if(fieldName.equalsIgnoreCase(validationErrors[i].getField())){
				return validationErrors[i].getMessage();
			}
		}

		return null;
	}

	/**
	 * Tells a missing time apart from a time of zero.
	 */
	public boolean hasTime() {
		return time != null;
	}
	public Integer getTime() {
		return time;
	}
	public void setTime(Integer time) {
		this.time = time;
	}
}
