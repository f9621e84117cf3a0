/*
 * Gives the app's screens a common base for user session data, navigation and linking norms to an
 * occurrence. On each resume it checks the main database and, when one is set, the current norm
 * database, then copies the stored user row into static fields shared by every subclass. A screen
 * passes values to the next one by calling the setParametro methods before adicionarFragmentPilha
 * or iniciarNovaPilhaFragment, which attach that bundle as the new fragment's arguments; the new
 * fragment reads them back with getParametro. adicionarNormaOcorrencia links a norm either
 * directly or through a subitem selection dialog, and getSincRequest gathers device data for
 * synchronization.
 */
package mob10.mobnr;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import mob10.mobnr.adapter.MultaItensSimpleAdapter;
import mob10.mobnr.bd.Repositorio;
import mob10.mobnr.bd.RepositorioItemNorma;
import mob10.mobnr.bd.RepositorioMOBNR;
import mob10.mobnr.bd.RepositorioMulta;
import mob10.mobnr.bd.RepositorioOcorrenciaNorma;
import mob10.mobnr.bd.RepositorioUsuario;
import mob10.mobnr.sincronizacao.SincRequest;
import mob10.mobnr.util.Constantes;
import mob10.mobnr.util.DataUtil;

public class MobNRFragment extends Fragment {
	
	/**
	 * These fields are static, so the user data loaded by consultarUsuario is shared by every
	 * instance and subclass and stays set across screens.
	 */
	protected static String loginUsuario;
	protected static String senha;
	protected static String nomeUsuario;
	protected static String loginEmpresa;
	protected static String nomeEmpresa;
	protected static String ultimaSincronizacao;
	
	/**
	 * Set in onAttach and used as the Toast context.
	 */
	private Context mcontext;
	
	/**
	 * Holds the arguments for the next fragment. The setParametro methods create it on first use,
	 * the navigation methods attach it, and the same Bundle is reused for later navigations from
	 * this instance.
	 */
	private Bundle parametrosPassados = null;
	
	/**
	 * Kept so onRequestPermissionsResult can fill the device fields of the request returned by the
	 * last getSincRequest call.
	 */
	private SincRequest sr;	
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		this.mcontext = activity;
	}
	
	/**
	 * Reads only the first user row, in the column order company login, user login, password,
	 * company name, user name and last sync. With no rows the static fields keep their previous
	 * values.
	 */
	public void consultarUsuario() {
		Cursor c = RepositorioUsuario.instance().consultarUsuario();
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
			
				loginEmpresa = c.getString(0);
				loginUsuario = c.getString(1);
				senha = c.getString(2);
				nomeEmpresa = c.getString(3);
				nomeUsuario = c.getString(4);
				ultimaSincronizacao = c.getString(5);
				
				// A non-empty user login sets the plan to 3, which retornaIdentificadorUnicoTablet
				// requires before it builds a device id.
				if (loginUsuario != null && !"".equals(loginUsuario)) {
					Constantes.PLANO_ATUAL = 3;
				}
			}								
			c.close();
		}
	}
	
	public void onResume() {
		super.onResume();
		
		RepositorioMOBNR.checarBD(getActivity(), "mobnr.db3");
		
		// The NR database is checked only when DB_NR names one; fecharBancoNR clears DB_NR, so
		// after that it is skipped.
		if (Constantes.DB_NR != null && !Constantes.DB_NR.equals("")) 
			RepositorioMOBNR.checarBD(getActivity(), Constantes.DB_NR);
					
		consultarUsuario();
	}	
	
	/*** Métodos que possam ser comuns para MobNRFragments */	
	protected List<String> retornarMultaNormaOcorrencia(String numeroNorma) {
		return null;
	}
	
	/**
	 * Returns early if the pair is already linked, so repeat calls never add a duplicate or show a
	 * second Toast. The title is column 4 of the first item row, or null when there is no row.
	 */
	protected void inserirNormaOcorrencia(int idOcorrencia, String numeroNorma) {
		
		/* Verificar se já não foi inserido */
		if (RepositorioOcorrenciaNorma.instance().existeNormaOcorrencia(idOcorrencia, numeroNorma))
			return;
		
		String tituloNorma = null;			
		
		Cursor c = RepositorioItemNorma.instance().consultarItem(numeroNorma);
		if (c != null) {
			if (c.moveToFirst())
				tituloNorma = c.getString(4);
			
			c.close();
		}
		
		RepositorioOcorrenciaNorma.instance().inserirNorma(idOcorrencia, numeroNorma, tituloNorma);	
		Toast.makeText(mcontext, "Item " + numeroNorma + " adicionado", Toast.LENGTH_SHORT).show();				
	}
	
	protected void excluirNormaOcorrencia(int idOcorrencia, String numeroNorma) {
		RepositorioOcorrenciaNorma.instance().excluirNorma(idOcorrencia, numeroNorma);	
		Toast.makeText(mcontext, "Item " + numeroNorma + " excluído", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Each subitem row from the calculation database becomes a list entry, and its hashItens flag
	 * is true only if the occurrence already has that subitem. The queried norm is put first when
	 * a non-empty result lacks it. With 0 or 1 entries the norm is linked directly; otherwise a
	 * dialog lets the user toggle subitems, and each toggle inserts or deletes at once. Example:
	 * two subitems that differ from the norm give three entries, so the dialog opens.
	 */
	protected void adicionarNormaOcorrencia(final int idOcorrencia, final String numeroNorma) {
		try {
			
			List<HashMap<String, String>> listaItens = new ArrayList<HashMap<String,String>>();
			final HashMap<String, Boolean> hashItens = new HashMap<>(); 
			
			Cursor cItensSelecionados = RepositorioOcorrenciaNorma.instance().retornarNormas(idOcorrencia);
			
			if (cItensSelecionados != null) {
				while (cItensSelecionados.moveToNext()) {
					// Column 1 holds a norm number already linked to the occurrence.
					hashItens.put(cItensSelecionados.getString(1), true);
				}
				cItensSelecionados.close();
			}
			
			/* Verificar se é uma norma agrupada para cálculo. Se for, recupera todos os subitens */
			RepositorioMOBNR.checarBD(getActivity(), "NR_CalculoMulta.db3");

			Cursor c = RepositorioMulta.instance().consultaItensAbaixo(numeroNorma);
			
			if (c != null) {
				boolean possuiItem = false;
				
				while (c.moveToNext()) {
					String item = c.getString(0);
					
					HashMap<String, String> hash = new HashMap<>();
					hash.put("numeroItem", item);
					hash.put("descricao", item);
					
					listaItens.add(hash);
					// containsKey is true only for subitems that the loop above already put in as
					// linked.
					hashItens.put(item, hashItens.containsKey(item));
					
					if (numeroNorma.equals(item)) {
						possuiItem = true;						
					}
				}
				c.close();
				
				if (!possuiItem && listaItens.size() > 0) {				
					HashMap<String, String> hash = new HashMap<>();
					hash.put("numeroItem", numeroNorma);
					hash.put("descricao", numeroNorma);
					
					listaItens.add(0, hash);
					hashItens.put(numeroNorma, hashItens.containsKey(numeroNorma));
				}
			}
			
			RepositorioMOBNR.fecharBD("NR_CalculoMulta.db3");
			
			// Zero entries means the norm has no subitems, and one entry means only the norm
			// itself came back.
			if (listaItens.size() <= 1) {
				inserirNormaOcorrencia(idOcorrencia, numeroNorma);
				
				/* Retornar para a tela de ocorrência */
				fecharAte(Ocorrencia.class);
			}
			else {
				
				/* Abrir popup para selecionar norma */
				final Dialog dialog = new Dialog(getActivity());
				dialog.setContentView(R.layout.dialog_multa_itens);			
				dialog.setTitle("Selecione um subitem");
				
				Button bVoltar = (Button) dialog.findViewById(R.id.bVoltar_dialogmultaitens);
				bVoltar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
					}
				});
				
				Button bFechar = (Button) dialog.findViewById(R.id.bFechar_dialogmultaitens);
				// Unlike bVoltar, which only dismisses, this also pops the stack back to
				// Ocorrencia.
				bFechar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
						/* Retornar para a tela de ocorrência */
						fecharAte(Ocorrencia.class);	
					}
				});
				
				ListView lvItens = (ListView) dialog.findViewById(R.id.lvItens_dialogmultaitens);
				lvItens.setAdapter(new MultaItensSimpleAdapter(
						   			getActivity(),
						   			listaItens,
						   			R.layout.linha_dialog_multa_itens,
						   			new String[]{"numeroItem", "descricao"},
						   			new int[]{R.id.tvNumeroItem_linhadialogmultaitens, R.id.tvDescricao_linhadialogmultaitens},
						   			hashItens));
				
				lvItens.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The checkbox is flipped by hand, then the adapter flips its stored
						// state, and the state it returns picks insert or delete.
						CheckBox cb = (CheckBox) view.findViewById(R.id.cbNumeroItem_linhadialogmultaitens);
						cb.setChecked(!cb.isChecked());
						
						TextView tvNorma = (TextView) view.findViewById(R.id.tvNumeroItem_linhadialogmultaitens);
						
						MultaItensSimpleAdapter adapter = (MultaItensSimpleAdapter) parent.getAdapter();
						boolean selected = adapter.alternarSelecaoNorma(tvNorma.getText().toString());
						
						if (selected) {
							inserirNormaOcorrencia(idOcorrencia, tvNorma.getText().toString());				
						}
						else {
							excluirNormaOcorrencia(idOcorrencia, tvNorma.getText().toString());
						}
					}
				});		
				
				dialog.show();
			}
		}
		catch (Exception e) {
			Toast.makeText(mcontext, "Erro ao listar normas para seleção: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		finally {
			// Runs on both the success and the error path, so the calculation database is closed
			// either way.
			RepositorioMOBNR.fecharBD("NR_CalculoMulta.db3");
		}
	}
	
	/**
	 * Creates a new request on each call and stores it in sr. The email is the first Google
	 * account name, cut to 99 characters, so a 120-character name keeps its first 99. Without
	 * READ_PHONE_STATE the permission is requested and the request is returned without device ids;
	 * onRequestPermissionsResult fills them in later if the permission is granted. An exception
	 * stops the filling, and the partly filled request is still returned.
	 */
	public SincRequest getSincRequest() {			
		sr = new SincRequest();
		
		String email = "";
		try {
			
			Account [] accs = AccountManager.get(getActivity()).getAccountsByType("com.google");
			if (accs != null && accs.length > 0) {
				email = accs[0].name;
				
				if (email.length() > 99)
					email = email.substring(0, 99);
			}
			
			// Stored in the field so the permission callback can read the phone data.
			tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);			
			
			sr.setVersaoAndroid("" + android.os.Build.VERSION.SDK_INT);
			sr.setModeloDevice(android.os.Build.MODEL);
			sr.setMarcaDevice(android.os.Build.BRAND);
			
			Date date = new Date();
			sr.setDataDevice(DataUtil.formataData(date, "dd/MM/yyyy HH:mm:ss"));		
			sr.setEmail(email);
			
			sr.setVersaoApp("" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);
			
			if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]
					                                    { Manifest.permission.READ_PHONE_STATE},
					                                    MY_PERMISSIONS_REQUEST_READ_PHONE);					
			
			}
			else {
				sr.setIdDevice(tm.getDeviceId());
				sr.setSimDevice(tm.getSimSerialNumber());
				sr.setTelefone(tm.getLine1Number());
				sr.setIuDevice(retornaIdentificadorUnicoTablet());
			}
		}
		catch (Exception e) {}
		
		
		
		return sr;
	}
	
	private TelephonyManager tm;
	
	/**
	 * Request code that onRequestPermissionsResult matches.
	 */
	private static final int MY_PERMISSIONS_REQUEST_READ_PHONE = 0;
	
	
    @SuppressLint("MissingPermission")
	@Override
	public void onRequestPermissionsResult(int requestCode,
											String[] permissions,
			                                int[] grantResults) {
	    switch (requestCode) {
	    case MY_PERMISSIONS_REQUEST_READ_PHONE: {
	    	
	    	// Only a grant for this code fills the fields, with the same four values as the
	    	// granted branch of getSincRequest.
	    	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	    		
	    		sr.setIdDevice(tm.getDeviceId());
				sr.setSimDevice(tm.getSimSerialNumber());
				sr.setTelefone(tm.getLine1Number());
				sr.setIuDevice(retornaIdentificadorUnicoTablet());
	    	
	    	}
	    	
	    }
	  }
	}

	
	/**
	 * Appends System.nanoTime to the device id. Outside plan 3 the device part is empty, so only
	 * the nanoTime digits remain.
	 */
	protected String retornaIdentificadorUnicoOcorrencia() {
	
		return retornaIdentificadorUnicoTablet() + System.nanoTime();		
	}
	
	/**
	 * Returns an empty string unless the plan is 3.
	 */
	protected String retornaIdentificadorUnicoTablet() {
		String identificador = "";
		
		if (Constantes.PLANO_ATUAL == 3) {
			final TelephonyManager tm = (TelephonyManager) getActivity().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

																	    
			final String tmDevice, tmSerial, androidId;
			// Concatenating with "" turns a null result into the text "null", so the hashCode
			// calls below never get a null.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();

			androidId = "" + android.provider.Settings.Secure.getString(getActivity().getContentResolver(), 
 			android.provider.Settings.Secure.ANDROID_ID);

			// High 64 bits come from the Android id hash; the low bits are the device id hash
			// shifted into the upper 32 bits, ORed with the SIM serial hash taken unsigned.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
			// toString gives the 36-character hyphenated form.
			identificador = deviceUuid.toString();
		}
		
		return identificador;
	}	
	
	/**
	 * Calls add to a single Bundle, so they must come before the navigation call that should carry
	 * them.
	 */
	protected void setParametroString(String chave, String valor) {
		if (parametrosPassados == null) 
			parametrosPassados = new Bundle();
		
		parametrosPassados.putString(chave, valor);		
	}
	
	/**
	 * Reads this fragment's own arguments, not parametrosPassados. It returns "" when there are no
	 * arguments, but a key missing from existing arguments gives null.
	 */
	protected String getParametroString(String chave) {		
		Bundle b = this.getArguments();
		if (b != null)
			return b.getString(chave);
		
		return "";
	}
	
	protected void setParametroInt(String chave, int valor) {
		if (parametrosPassados == null) 
			parametrosPassados = new Bundle();
		
		parametrosPassados.putInt(chave, valor);
	}
	
	/**
	 * Returns 0 both when there are no arguments and when the key is missing.
	 */
	protected int getParametroInt(String chave) {		
		Bundle b = this.getArguments();
		if (b != null)
			return b.getInt(chave);
		
		return 0;
	}
		
	/**
	 * The class needs a public no-argument constructor, and reflection errors are only printed.
	 * The class name is used as both the tag and the back-stack name, which fecharAte and
	 * isFragmentAtivo look up.
	 */
	protected void adicionarFragmentPilha(Class<?> classe) {			
		try {
			Fragment fragment = (Fragment) classe.getConstructor().newInstance();
			
			if (parametrosPassados != null)
				fragment.setArguments(parametrosPassados);
			
			getFragmentManager().beginTransaction()
								.replace(R.id.content_frame, fragment, classe.getName())
								.addToBackStack(classe.getName())
								.commit();	
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the content without adding a back-stack entry, so Back does not return to the
	 * current screen.
	 */
	protected void iniciarNovaPilhaFragment(Class<?> classe) {

		try {
			Fragment fragment = (Fragment) classe.getConstructor().newInstance();
			
			if (parametrosPassados != null)
				fragment.setArguments(parametrosPassados);
			
			getFragmentManager().beginTransaction()
								.replace(R.id.content_frame, fragment, classe.getName())
								.commit();	
		} 
		catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	protected void fechar() {		
		getFragmentManager().popBackStack();		
	}
	
	/**
	 * With flag 0 the stack is popped down to the named entry and that entry is kept, so its
	 * screen ends up on top; nothing is popped if no entry has that name.
	 */
	protected void fecharAte(Class<?> classe) {
		getFragmentManager().popBackStack(classe.getName(), 0);		
	}
	
	/**
	 * Returns true as soon as any given class has a visible fragment under its class-name tag, and
	 * false when no classes are passed.
	 */
	protected boolean isFragmentAtivo(Class<?>... classes) {
		boolean retorno = false;
		
		for (Class<?> classe : classes) {			
			Fragment fragment = getFragmentManager().findFragmentByTag(classe.getName());
			
			if (fragment != null && fragment.isVisible()) {
				retorno = true;						
				break;
			}
		}
		
		return retorno;
	}
	
	/**
	 * Clearing DB_NR also stops onResume from checking that database.
	 */
	protected void fecharBancoNR() {
		if (Constantes.DB_NR != null) {
			Repositorio.fecharBD(Constantes.DB_NR);
			Constantes.DB_NR = null;
		}
	}
	
	public void avisarActivity(long id, Object... objParam) {	
		
	}
	
}
