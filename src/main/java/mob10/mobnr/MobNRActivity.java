/*
 * Base activity that re-reads login data and re-checks databases on every resume. It gives
 * subclasses helpers to switch the per-category norms database, delete norm occurrences, and build
 * a sync request filled with device details. The login fields are static, so every instance shares
 * the values last read by consultarUsuario. Constantes.DB_NR holds the name of the open category
 * database between calls. abrirBancoNR closes the current one before it opens another.
 */
package mob10.mobnr;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.util.Date;
import java.util.UUID;

import mob10.mobnr.bd.Repositorio;
import mob10.mobnr.bd.RepositorioMOBNR;
import mob10.mobnr.bd.RepositorioOcorrenciaNorma;
import mob10.mobnr.bd.RepositorioUsuario;
import mob10.mobnr.sincronizacao.SincRequest;
import mob10.mobnr.util.Constantes;
import mob10.mobnr.util.DataUtil;

public class MobNRActivity extends GenericActivity {

	/**
	 * These six fields are filled, in order, from columns 0 to 5 of the first user row.
	 */
	protected static String loginEmpresa;
	protected static String loginUsuario;
	protected static String senha;
	protected static String nomeEmpresa;
	protected static String nomeUsuario;
	protected static String ultimaSincronizacao;
	
	private void consultarUsuario() {
    	
    	Cursor v_cursor = RepositorioUsuario.instance().consultarUsuario();

		if (v_cursor != null && v_cursor.getCount() > 0) {	
			
			v_cursor.moveToFirst();
						
			loginEmpresa = v_cursor.getString(0);
			loginUsuario = v_cursor.getString(1);
			senha = v_cursor.getString(2);
			nomeEmpresa = v_cursor.getString(3);
			nomeUsuario = v_cursor.getString(4);
			ultimaSincronizacao = v_cursor.getString(5);
			
			if (loginUsuario != null && !"".equals(loginUsuario))
				Constantes.PLANO_ATUAL = 3;
			
		}
		
		if (v_cursor != null)
			v_cursor.close();
		
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checks the main database and, when one is set, the category database before the user
		// query reads from them.
		RepositorioMOBNR.checarBD(this, "mobnr.db3");
		if(Constantes.DB_NR!= null && !Constantes.DB_NR.equals(""))
			RepositorioMOBNR.checarBD(this, Constantes.DB_NR);
		consultarUsuario();
	}
	
	
	/**
	 * Setting DB_NR to null afterwards stops a second call from closing the database again and
	 * keeps onResume from checking it.
	 */
	protected void fecharBancoNR(){
		if(Constantes.DB_NR!=null){
			Repositorio.fecharBD(Constantes.DB_NR);
			Constantes.DB_NR = null;
		}
	}
	
	protected void abrirBancoNR(String categoria){
		
		fecharBancoNR();
		
		// For example, categoria "ABC" opens NR_ABC.db3.
		Constantes.DB_NR = "NR_"+categoria+".db3";
		
		RepositorioMOBNR.criarAbrirBD(this, Constantes.DB_NR);
		
	}
	
	protected void excluirNormaOcorrencia(int codigo, String nome){
		
		RepositorioOcorrenciaNorma.instance().excluirNorma( codigo, nome);
		Toast.makeText(this, "Item "+nome+" excluído", Toast.LENGTH_SHORT).show();		
		
	}
	
	/**
	 * Fills the request with the SDK level, model, brand, current time (dd/MM/yyyy HH:mm:ss),
	 * versionCode, telephony ids, phone number and the first Google account name. Any exception
	 * ends the filling early, and the request comes back with only the fields set before it.
	 */
	public SincRequest getSincRequest(){
		
		SincRequest request = new SincRequest();
		
		try{
		
			String nomeConta = "";
			
			Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		    if (accounts!= null && accounts.length > 0) {
		          Account account = accounts[0];
		          nomeConta = account.name;
		          
		          // A 120-character name keeps characters 0 to 98.
		          if (nomeConta.length() > 99){
		        	  
		        	  nomeConta = nomeConta.substring(0, 99);
		          }
		    }
			
			TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
	
			request.setVersaoAndroid(""+Build.VERSION.SDK_INT);
			request.setModeloDevice(Build.MODEL);
			request.setMarcaDevice(Build.BRAND);
			request.setDataDevice(DataUtil.formataData(new Date(), "dd/MM/yyyy HH:mm:ss"));
			request.setVersaoApp(""+this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode);
			request.setIdDevice(tm.getDeviceId());
			request.setSimDevice(tm.getSimSerialNumber());
			request.setEmail(nomeConta);
			request.setTelefone(tm.getLine1Number());
			request.setIuDevice(retornaIdentificadorUnicoTablet());
		} catch (Exception e) {
		}
		
		
		return request;
		
	}
	
	/**
	 * Appends the System.nanoTime() digits to the device UUID, so ids from one device share a
	 * prefix and differ in the suffix.
	 */
	protected String retornaIdentificadorUnicoOcorrencia(){
		
		String simei = retornaIdentificadorUnicoTablet();
		
		String hora = "" + System.nanoTime();
		
		simei = simei + hora;
		
		return simei;
	
	}

	protected String retornaIdentificadorUnicoTablet(){
		
		final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		 
		final String tmDevice, tmSerial, androidId;
		// Concatenation with "" turns a null id into the text "null", so the hashCode calls below
		// do not throw.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		
		// Built only from hashes of the ids, so the same ids always give the same UUID. The SIM hash
		// is taken unsigned, so it fills only the lowest 32 bits.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		return deviceUuid.toString();
		
	}

	
}
