/*
 * Renders rows of norm items: after SimpleAdapter binds the hidden raw fields, the raw text is
 * copied as HTML into a display view, with the search term highlighted and revoked items struck
 * through. Leaf, original and other rows each get their own icon and background.
 */
package mob10.mobnr.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mob10.mobnr.R;

public class ItemNormaSimpleAdapter extends SimpleAdapter {

	/**
	 * The item number whose row is marked as the original, and the search term to highlight, where
	 * null means no highlighting.
	 */
	private String itemNorma = null;
	private String pesquisa = null;
	
	public ItemNormaSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, String itemNorma, String pesquisa) {
		super(context, data, resource, from, to);
		this.itemNorma = itemNorma;
		this.pesquisa = pesquisa;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View linha =  super.getView(position, convertView, parent);
		
		TextView tvTexto = (TextView) linha.findViewById(R.id.tvTexto_linhaitemnorma);
		String texto = tvTexto.getText().toString();
		
		// Destaca em vermelho o termo pesquisado, sem diferenciar maiúsculas
		if(pesquisa != null){
			// Pattern.quote matches the term literally, and quoteReplacement stops $ or \ in it
			// from acting as group references. For example, the term "epi" turns both "EPI" and
			// "epi" into a red "EPI".
			texto = texto.replaceAll("(?iu)"+Pattern.quote(pesquisa), "<font color='red'>"+Matcher.quoteReplacement(pesquisa.toUpperCase())+"</font>");
		}
		
		TextView tvTextoTransformado = (TextView) linha.findViewById(R.id.tvTextoTransformado_linhaitemnorma);
		// The text is parsed as HTML, so any markup already in it renders too.
		tvTextoTransformado.setText(Html.fromHtml(texto));
		
		TextView tvRevogado = (TextView) linha.findViewById(R.id.tvRevogado_linhaitemnorma);
		if ("1".equals(tvRevogado.getText().toString())) {
			// Revoked rows, marked "1", add strike-through and gray to the source view's flags.
			// Other rows reset both, which recycled rows need.
			tvTextoTransformado.setPaintFlags(tvTexto.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			tvTextoTransformado.setTextColor(Color.GRAY);
		} else {
			tvTextoTransformado.setPaintFlags(tvTexto.getPaintFlags());
			tvTextoTransformado.setTextColor(Color.BLACK);
		}
		
		TextView tvNumero = (TextView) linha.findViewById(R.id.tvNumero_linhaitemnorma);
		TextView tvFolha = (TextView) linha.findViewById(R.id.tvFolha_linhaitemnorma);
		
		// A leaf row, marked "1", shows neither icon. The row whose number equals itemNorma shows
		// the full-text icon on the original background, and any other row shows the more-items
		// icon.
		if("1".equals(tvFolha.getText().toString())){
			linha.findViewById(R.id.ivMaisItens_linhaitemnorma).setVisibility(View.INVISIBLE);
			linha.findViewById(R.id.ivTextoCompleto_linhaitemnorma).setVisibility(View.INVISIBLE);
			
			linha.setBackgroundResource(R.drawable.selector_item_normal);
		} else if(tvNumero.getText().toString().equals(itemNorma)){
			linha.findViewById(R.id.ivMaisItens_linhaitemnorma).setVisibility(View.INVISIBLE);
			linha.findViewById(R.id.ivTextoCompleto_linhaitemnorma).setVisibility(View.VISIBLE);
			
			linha.setBackgroundResource(R.drawable.selector_item_original);
		} else {
			linha.findViewById(R.id.ivMaisItens_linhaitemnorma).setVisibility(View.VISIBLE);
			linha.findViewById(R.id.ivTextoCompleto_linhaitemnorma).setVisibility(View.INVISIBLE);
			
			linha.setBackgroundResource(R.drawable.selector_item_normal);
		}
		
		return(linha);
	}
}
