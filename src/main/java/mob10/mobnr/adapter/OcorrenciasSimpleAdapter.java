/*
 * Binds each row through SimpleAdapter's key-to-view mapping, then restyles it from the texts that
 * mapping just wrote. The status text picks a colored situation label, the id text fetches the
 * first stored image from RepositorioOcorrenciaImagem, and the report text shows or hides a report
 * icon. Because every rule reads back from bound views, the from and to arrays must fill tvStatus,
 * tvId and tvRelatorio.
 */
package mob10.mobnr.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import mob10.mobnr.ListaOcorrencias;
import mob10.mobnr.R;
import mob10.mobnr.bd.RepositorioOcorrenciaImagem;

public class OcorrenciasSimpleAdapter extends SimpleAdapter {

    private ListaOcorrencias listaOcorrenciasFragment;

    /**
     * Keeps the ListaOcorrencias it is given; the shorter constructor leaves this field null.
     */
    public OcorrenciasSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, ListaOcorrencias listaOcorrenciasFragment) {
        super(context, data, resource, from, to);
        this.listaOcorrenciasFragment = listaOcorrenciasFragment;
    }

    public OcorrenciasSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus_linhaocorrencia);
        TextView tvSituacao = (TextView) view.findViewById(R.id.tvSituacao_linhaocorrencia);

        // Statuses "1" to "4" each show the label on its own color, with white text for "1" and
        // black text otherwise. Any other text hides the label, but INVISIBLE still keeps its
        // space in the layout.
        if (tvStatus.getText() != null) {
            if (tvStatus.getText().equals("1")) {
                tvSituacao.setVisibility(View.VISIBLE);
                tvSituacao.setBackgroundResource(R.color.vermelho);
                tvSituacao.setTextColor(Color.parseColor("#FFFFFF"));
            } else if (tvStatus.getText().equals("2")) {
                tvSituacao.setVisibility(View.VISIBLE);
                tvSituacao.setBackgroundResource(R.color.amarelo);
                tvSituacao.setTextColor(Color.parseColor("#000000"));
            } else if (tvStatus.getText().equals("3")) {
                tvSituacao.setVisibility(View.VISIBLE);
                tvSituacao.setBackgroundResource(R.color.azul);
                tvSituacao.setTextColor(Color.parseColor("#000000"));
            } else if (tvStatus.getText().equals("4")) {
                tvSituacao.setVisibility(View.VISIBLE);
                tvSituacao.setBackgroundResource(R.color.verde);
                tvSituacao.setTextColor(Color.parseColor("#000000"));
            } else {
                tvSituacao.setVisibility(View.INVISIBLE);
                tvSituacao.setTextColor(Color.parseColor("#000000"));
            }
        }

        TextView tvId = (TextView) view.findViewById(R.id.tvId_linhaocorrencia);
        ImageView ivAnexo = (ImageView) view.findViewById(R.id.ivAnexo_linhaocorrencia);
        // Prepending "" turns the CharSequence into a String. Text that is not a decimal integer,
        // empty included, makes parseInt throw out of getView.
        int id = Integer.parseInt("" + tvId.getText());

        // The repository is queried and decoded on every bind. A null result falls back to
        // no_image, which also replaces a bitmap left on a recycled row.
        byte[] imagem = RepositorioOcorrenciaImagem.instance().retornarPrimeiraImagem(id);
        if (imagem != null) {
            ivAnexo.setImageBitmap(BitmapFactory.decodeByteArray(imagem, 0, imagem.length));
        } else {
            ivAnexo.setImageResource(R.drawable.no_image);
        }

        TextView tvRelatorio = (TextView) view.findViewById(R.id.tvRelatorio_linhaocorrencia);
        ImageView ivRelatorio = (ImageView) view.findViewById(R.id.ivRelatorio_linhaocorrencia);

        // Only 1 shows the report icon and any other number hides it. Non-numeric text throws as
        // the id does.
        int gerarRelatorio = Integer.parseInt("" + tvRelatorio.getText());
        if (gerarRelatorio == 1) {
            ivRelatorio.setVisibility(View.VISIBLE);
        } else {
            ivRelatorio.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
