/*
 * Lists the norm items attached to the current occurrence, each with its minimum and maximum fine,
 * and the totals of both. onResume opens the NR_CalculoMulta.db3 database, rebuilds the list
 * through preencherNormas and closes the database, so the list is refreshed each time the screen
 * resumes. preencherNormas gets the local's employee count, reads each norm item and, unless the
 * plan is 3, looks up that item's fine by item number and employee count. It feeds one map per row
 * to NormasOcorrenciaSimpleAdapter. The add button and each row pass control to the parent
 * Ocorrencia fragment.
 */
package mob10.mobnr;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mob10.mobnr.adapter.NormasOcorrenciaSimpleAdapter;
import mob10.mobnr.bd.RepositorioLocal;
import mob10.mobnr.bd.RepositorioMOBNR;
import mob10.mobnr.bd.RepositorioMulta;
import mob10.mobnr.bd.RepositorioOcorrenciaNorma;
import mob10.mobnr.util.Constantes;

public class FragmentOcorrenciaNormas extends MobNRFragment {
	private View rootView;
	
	private ListView lvNormas;
	
	private TextView tvNenhumaNorma;
	
	private TextView tvMultaMinimaTotal;
	private TextView tvMultaMaximaTotal;
	
	private Button bIncluirNorma;
	
	private NormasOcorrenciaSimpleAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		setHasOptionsMenu(false);
		
		rootView = inflater.inflate(R.layout.ocorrencia_normas, container, false);
		
		// Banner ads
		AdView adView = (AdView) rootView.findViewById(R.id.adView_ocorrencianormas);
		if (Constantes.PLANO_ATUAL == 1) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		else {
			adView.setVisibility(View.GONE);
		}
		
		lvNormas = (ListView) rootView.findViewById(R.id.lvNormas_ocorrencianormas);
		
		tvNenhumaNorma = (TextView) rootView.findViewById(R.id.tvNenhumaNorma_ocorrencianormas);
		
		tvMultaMinimaTotal = (TextView) rootView.findViewById(R.id.tvMultaMinima_ocorrencianormas);
		tvMultaMaximaTotal = (TextView) rootView.findViewById(R.id.tvMultaMaxima_ocorrencianormas);
		
		bIncluirNorma = (Button) rootView.findViewById(R.id.bIncluirNorma_ocorrencianormas);
		
		// Evento do botão de incluir uma norma
		bIncluirNorma.setOnClickListener(new View.OnClickListener() {
			// Passing null for both norma and numero opens the norm screen for a new item. The
			// parent must be an Ocorrencia, or the cast throws.
			public void onClick(View v) {
				((Ocorrencia) getParentFragment()).iniciarTelaNormas(null, null);
			}
		});
		
		// Evento para selecionar uma norma
		lvNormas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
	        	
	        	// Reads back the values the adapter bound to this row's TextViews. Note the
	        	// argument order: norma first, then numero.
	        	String numero = ((TextView)view.findViewById(R.id.tvNumero_linhanormaocorrencia)).getText().toString();
	        	String norma = ((TextView)view.findViewById(R.id.tvNorma_linhanormaocorrencia)).getText().toString();
	        	
	        	((Ocorrencia) getParentFragment()).iniciarTelaNormas(norma, numero);
	        }

	    });
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		// The database is opened before the queries and closed in finally, so it is closed even
		// when preencherNormas throws.
		try {
			RepositorioMOBNR.checarBD(getActivity(), "NR_CalculoMulta.db3");
			
			preencherNormas();
		}
		finally {
			RepositorioMOBNR.fecharBD("NR_CalculoMulta.db3");
		}
		
		super.onResume();
	}
	
	private void preencherNormas() {
		
		// The employee count selects the fine bracket. If it is 0 or less, no fine is looked up.
		int qtdFuncionarios = RepositorioLocal.instance().qtdFuncionariosLocalPorOcorrencia(Constantes.ID_OCORRENCIA);
		
		List<Map<String,?>> conteudo = new ArrayList<Map<String,?>>();
		Map<String, String> mapa;
		Cursor normas;
		
		normas = RepositorioOcorrenciaNorma.instance().listarItensOcorrencia(Constantes.ID_OCORRENCIA);
		
		BigDecimal multaMinimaTotal = bigDecimal("0");
		BigDecimal multaMaximaTotal = bigDecimal("0");
		
		if (normas != null) {
			// The "no norms" text stays visible only when the cursor exists but has no rows.
			if (normas.getCount() > 0)
				tvNenhumaNorma.setVisibility(View.INVISIBLE);
			else
				tvNenhumaNorma.setVisibility(View.VISIBLE);
			
			while (normas.moveToNext()) {
				mapa = new HashMap<String, String>();
				
				// Atribuindo o conteudo da norma ocorrencia
				String numeroOcorrenciaNorma = normas.getString(0);
				mapa.put("numero", numeroOcorrenciaNorma);
				mapa.put("resumoNorma", normas.getString(1));
				mapa.put("descricaoNorma", normas.getString(2));
				// Pads a one-character value to two, so "7" shows as "07".
				mapa.put("norma", (normas.getString(3).length() == 1 ? "0" : "") + 
						normas.getString(3));
				
				BigDecimal multaMinima;
				BigDecimal multaMaxima;
				
				// Calculando a multa maxima e multa minima
				if (Constantes.PLANO_ATUAL != 3) {
					boolean flagNaoIdentificacaoMulta = true;
					if (qtdFuncionarios > 0) {
						// Only the first row of the fine lookup is used. Columns 0 and 1 hold the
						// minimum and maximum, and columns 2 to 4 hold the code, infraction and
						// type.
						Cursor multa = RepositorioMulta.instance().consultaMultaItem(numeroOcorrenciaNorma, qtdFuncionarios);
						
						if (multa != null) {
							if (multa.moveToFirst()) {
								flagNaoIdentificacaoMulta = false;
								
								multaMinima = bigDecimal(multa.getString(0));
								multaMaxima = bigDecimal(multa.getString(1));
								
								// Only items whose fine was found count toward the totals.
								multaMinimaTotal = multaMinimaTotal.add(multaMinima);
								multaMaximaTotal = multaMaximaTotal.add(multaMaxima);
								
								//Multa minima/maxima conteudos
								mapa.put("multaMinima", "Multa Mínima\n" + formataValor(multaMinima));
								mapa.put("multaMaxima", "Multa Máxima\n" + formataValor(multaMaxima));
								mapa.put("codigoInfracaoTipo", "Código: " + multa.getString(2) + " / Infração: " + 
										multa.getString(3) + " / Tipo: " + multa.getString(4));
								
							}
							multa.close();
						}
					}
					
					// When the count is 0 or no fine row exists, the explanation goes in the
					// minimum-fine slot and the maximum stays unset.
					if (flagNaoIdentificacaoMulta) {
						mapa.put("multaMinima", "Não foi possível identificar o valor da multa. \n" +
								"Verifique se o item escolhido possui multa definida pela NR 28 e se o local escolhido " +
								"possui quantidade definida de funcionários.");
					}
				}
				else {
					//Multa minima/maxima conteudos
					mapa.put("multaMinima", "");
				}
				
				conteudo.add(mapa);
			}
			normas.close();
			
			// On plan 3, no fines are shown per row and the totals keep whatever text they already
			// had.
			if (Constantes.PLANO_ATUAL != 3) {
				tvMultaMinimaTotal.setText("Multa Mínima\n" + formataValor(multaMinimaTotal));
				tvMultaMaximaTotal.setText("Multa Máxima\n" + formataValor(multaMaximaTotal));
			}
		}
		else {
			tvNenhumaNorma.setVisibility(View.VISIBLE);
			
			tvMultaMinimaTotal.setText("");
			tvMultaMaximaTotal.setText("");
		}
		
		// The keys and the view ids pair up by position: "numero" fills tvNumero, and so on
		// through "codigoInfracaoTipo".
		adapter = new NormasOcorrenciaSimpleAdapter(
				getActivity(), 
				conteudo, 
		        R.layout.linha_norma_ocorrencia, 
		        new String[] {"numero", "norma" , "resumoNorma", "descricaoNorma", 
		        	"multaMinima", "multaMaxima", "codigoInfracaoTipo"}, 
		        new int[] {
	        		R.id.tvNumero_linhanormaocorrencia,
	        		R.id.tvNorma_linhanormaocorrencia,
	        		R.id.tvResumoNorma_linhanormaocorrencia,
	        		R.id.tvDescricaoNorma_linhanormaocorrencia,
	        		R.id.tvMultaMinima_linhanormaocorrencia,
	        		R.id.tvMultaMaxima_linhanormaocorrencia,
	        		R.id.tvCodigoInfracaoTipo_linhanormaocorrencia
	        	});
		
		lvNormas.setAdapter(adapter);
	}
	
	/**
	 * Returns null for null or empty input. Otherwise it truncates to two decimals, so "12.349"
	 * becomes 12.34 and "-1.005" becomes -1.00.
	 */
	private static BigDecimal bigDecimal(String valor) {
    	if (valor == null || valor.length() <= 0)
    		return null;
    	
    	return new BigDecimal(valor).setScale(2, BigDecimal.ROUND_DOWN);
    }
	
	private static String formataValor(BigDecimal valor) {
		// Fines are in Brazilian reais, whatever the device's locale.
		return NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(valor);
	}
}
