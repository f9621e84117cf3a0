/*
 * Collects device details and the authentication value into one Serializable bean filled through
 * plain setters. Every field except idSinc is a String, so dates and numbers must already be
 * formatted as text when set.
 */
package mob10.mobnr.sincronizacao;

import java.io.Serializable;

/**
 * Dados do aparelho e autenticação enviados ao servidor, como JSON, em cada requisição de
 * sincronização. idSinc identifica a sincronização quando uma ocorrência é enviada.
 */
public class SincRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays null until set; nothing in this class checks that it was filled before the object is
	 * serialized.
	 */
	private String auth;
	/**
	 * An int that stays 0 until set, so a request built without calling setIdSinc carries 0 as its
	 * sync id.
	 */
	private int idSinc;
	private String versaoApp;
	private String versaoAndroid;
	private String modeloDevice;
	private String marcaDevice;
	/**
	 * Text rather than a Date, so whoever fills it chooses the format; DataUtil.formataData turns
	 * a Date into such text and gives null for a null date.
	 */
	private String dataDevice;
	private String idDevice;
	private String simDevice;
	private String telefone;
	private String email;
	private String iuDevice;
	
	public String getAuth() {
		return auth;
	}
	
	public void setAuth(String auth) {
		this.auth = auth;
	}
	
	public int getIdSinc() {
		return idSinc;
	}
	
	public void setIdSinc(int idSinc) {
		this.idSinc = idSinc;
	}
	
	public String getVersaoApp() {
		return versaoApp;
	}
	
	public void setVersaoApp(String versaoApp) {
		this.versaoApp = versaoApp;
	}
	
	public String getVersaoAndroid() {
		return versaoAndroid;
	}
	
	public void setVersaoAndroid(String versaoAndroid) {
		this.versaoAndroid = versaoAndroid;
	}
	
	public String getModeloDevice() {
		return modeloDevice;
	}
	
	public void setModeloDevice(String modeloDevice) {
		this.modeloDevice = modeloDevice;
	}
	
	public String getMarcaDevice() {
		return marcaDevice;
	}
	
	public void setMarcaDevice(String marcaDevice) {
		this.marcaDevice = marcaDevice;
	}
	
	public String getDataDevice() {
		return dataDevice;
	}
	
	public void setDataDevice(String dataDevice) {
		this.dataDevice = dataDevice;
	}
	
	public String getIdDevice() {
		return idDevice;
	}
	
	public void setIdDevice(String idDevice) {
		this.idDevice = idDevice;
	}
	
	public String getSimDevice() {
		return simDevice;
	}
	
	public void setSimDevice(String simDevice) {
		this.simDevice = simDevice;
	}
	
	public String getTelefone() {
		return telefone;
	}
	
	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getIuDevice() {
		return iuDevice;
	}
	
	public void setIuDevice(String iuDevice) {
		this.iuDevice = iuDevice;
	}
}
