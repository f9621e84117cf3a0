/*
 * Lists numbered items with checkboxes whose states live in a map keyed by item number, shared
 * with the caller through the constructor and getHashMarcadas.
 */
package mob10.mobnr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mob10.mobnr.R;

public class MultaItensSimpleAdapter extends SimpleAdapter {

	HashMap<String, Boolean> hashMarcadas = null;
	
	public MultaItensSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, HashMap<String, Boolean> hashMarcadas) {
		super(context, data, resource, from, to);
		this.hashMarcadas = hashMarcadas;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View linha =  super.getView(position, convertView, parent);
		
		final CheckBox cbNumeroItem = (CheckBox) linha.findViewById(R.id.cbNumeroItem_linhadialogmultaitens);
		final TextView tvNumeroItem = (TextView) linha.findViewById(R.id.tvNumeroItem_linhadialogmultaitens);
		
		// The map must hold a key for every shown item number, because a missing key makes get
		// return null, which cannot be unboxed into the checkbox state.
		cbNumeroItem.setChecked(hashMarcadas.get(tvNumeroItem.getText().toString()));
		
		// The number is read at click time, so a recycled row toggles the item it currently shows.
		cbNumeroItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alternarSelecaoNorma(tvNumeroItem.getText().toString());
			}
		});
		
		return(linha);
	}
	
	/**
	 * Flips the stored flag and returns its new value.
	 */
	public boolean alternarSelecaoNorma(String numero){
		hashMarcadas.put(numero, !hashMarcadas.get(numero).booleanValue());
		return hashMarcadas.get(numero).booleanValue();
	}
	
	public void alterarTodosChecks(boolean valor){
		// Every key is set to valor; rows pick up the new states when they are next bound.
		String[] aKeys = new String[hashMarcadas.size()];
		hashMarcadas.keySet().toArray(aKeys);
		
		for (String key : aKeys) {
			hashMarcadas.put(key, valor);
		}
	}
	
	public HashMap<String, Boolean> getHashMarcadas(){
		return this.hashMarcadas;
	}
	
}
