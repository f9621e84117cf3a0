/*
 * Renders send-status rows. Each row shows an attachment icon driven by its bound attachment
 * count, and one of five status icons looked up in a caller-shared map keyed by the row's tvIu
 * text. getView resets every icon, then shows the one for the row's status and spins it while
 * ENVIANDO. The alterarStatus methods move every key of listaSincronizacao between states and call
 * notifyDataSetChanged so visible rows redraw. getListaSincronizacao returns the keys not yet sent
 * or failed.
 */
package mob10.mobnr.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mob10.mobnr.R;

public class SincronizacaoSimpleAdapter extends SimpleAdapter {

    /**
     * ENVIAR and ENVIANDO are pending. SEGURADO is never set here and is left untouched by every
     * transition.
     */
    public enum StatusEnvioOcorrencia {ENVIAR, ENVIANDO, SEGURADO, SUCESSO, ERRO}

    private HashMap<String, StatusEnvioOcorrencia> opcaoSincronizacao;
    private List<String> listaSincronizacao;

    public SincronizacaoSimpleAdapter(Context context, List<? extends Map<String, ?>> data, HashMap<String, StatusEnvioOcorrencia> opcaoSincronizacao, List<String> listaSincronizacao, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.opcaoSincronizacao = opcaoSincronizacao;
        this.listaSincronizacao = listaSincronizacao;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        TextView tvQtdAnexo = (TextView) view.findViewById(R.id.tvQtdAnexo_linhasincronizacao);
        ImageView ivAnexo = (ImageView) view.findViewById(R.id.ivAnexo_linhasincronizacao);

        // The count text must be a decimal integer or parseInt throws. A value of 0 hides the
        // attachment icon, and any other value, even a negative one, shows it.
        int qtdAnexo = Integer.parseInt(tvQtdAnexo.getText().toString());
        if (qtdAnexo == 0) {
            ivAnexo.setVisibility(View.INVISIBLE);
        } else {
            ivAnexo.setVisibility(View.VISIBLE);
        }

        ImageView ivSincronizando = (ImageView) view.findViewById(R.id.ivOpcaoSincronizando_linhasincronizacao);
        ImageView ivSincronizar = (ImageView) view.findViewById(R.id.ivOpcaoSincronizar_linhasincronizacao);
        ImageView ivSegurado = (ImageView) view.findViewById(R.id.ivOpcaoSegurado_linhasincronizacao);
        ImageView ivSucesso = (ImageView) view.findViewById(R.id.ivOpcaoSucesso_linhasincronizacao);
        ImageView ivErro = (ImageView) view.findViewById(R.id.ivOpcaoErro_linhasincronizacao);

        // Hiding all five icons first clears whatever a recycled convertView showed for another
        // row.
        ivSincronizando.setVisibility(View.INVISIBLE);
        ivSincronizar.setVisibility(View.INVISIBLE);
        ivSegurado.setVisibility(View.INVISIBLE);
        ivSucesso.setVisibility(View.INVISIBLE);
        ivErro.setVisibility(View.INVISIBLE);
        // The animator of an earlier binding of this row stops; a row still in progress gets a
        // new one below.
        if (ivSincronizar.getTag() != null)
            ((ObjectAnimator) ivSincronizar.getTag()).cancel();

        // Acessa o campo IU dentro da linha
        TextView tvIu = (TextView) view.findViewById(R.id.tvIu_linhasincronizacao);
        // Recupera o status
        StatusEnvioOcorrencia op = opcaoSincronizacao.get(tvIu.getText().toString());

        // A tvIu text with no map entry gives null, and the switch then throws
        // NullPointerException, so every displayed key needs a status.
        switch (op) {
            case ENVIAR:
                ivSincronizando.setVisibility(View.VISIBLE);
                break;
            case ENVIANDO:
                ivSincronizar.setVisibility(View.VISIBLE);
                // One linear turn per 1000 ms, repeated forever. The null interpolator gives
                // constant speed, and the tag lets the next bind cancel the animator.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ivSincronizar, "rotation", 0f, 360f);
                objectAnimator.setInterpolator(null);
                objectAnimator.setDuration(1000);
                objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                objectAnimator.start();
                ivSincronizar.setTag(objectAnimator);
                break;
            case SEGURADO:
                ivSegurado.setVisibility(View.VISIBLE);
                break;
            case SUCESSO:
                ivSucesso.setVisibility(View.VISIBLE);
                break;
            case ERRO:
                ivErro.setVisibility(View.VISIBLE);
                break;
        }

        return view;
    }

    /**
     * Sets SUCESSO for one key, then counts the listed keys still ENVIANDO. For example, four keys
     * sending and one finishing returns 3, and the last one finishing returns 0.
     */
    public int alterarStatusSucesso(String chave) {
        opcaoSincronizacao.put(chave, StatusEnvioOcorrencia.SUCESSO);

        int contador = 0;
        for (String i : listaSincronizacao) {
            if (opcaoSincronizacao.get(i).equals(StatusEnvioOcorrencia.ENVIANDO)) {
                contador++;
            }
        }

        notifyDataSetChanged();
        return contador;
    }

    /**
     * ENVIAR and ERRO keys become ENVIANDO, so failed sends join a retry. SUCESSO and SEGURADO
     * keys keep their state.
     */
    public void alterarStatusSincronizando() {
        for (String chave : listaSincronizacao) {
            if (opcaoSincronizacao.get(chave).equals(StatusEnvioOcorrencia.ENVIAR) || opcaoSincronizacao.get(chave).equals(StatusEnvioOcorrencia.ERRO)) {
                opcaoSincronizacao.put(chave, StatusEnvioOcorrencia.ENVIANDO);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Every key still ENVIANDO turns to ERRO, leaving finished keys as SUCESSO.
     */
    public void alterarStatusErro() {
        for (String chave : listaSincronizacao) {
            if (opcaoSincronizacao.get(chave).equals(StatusEnvioOcorrencia.ENVIANDO)) {
                opcaoSincronizacao.put(chave, StatusEnvioOcorrencia.ERRO);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Builds a new list in listaSincronizacao order holding only ENVIAR and ENVIANDO keys. A
     * listed key absent from the map throws on equals.
     */
    public List<String> getListaSincronizacao() {
        List<String> listaRetorno = new ArrayList<>();

        for (String chave : listaSincronizacao) {
            if (opcaoSincronizacao.get(chave).equals(StatusEnvioOcorrencia.ENVIAR) || opcaoSincronizacao.get(chave).equals(StatusEnvioOcorrencia.ENVIANDO)) {
                listaRetorno.add(chave);
            }
        }

        return listaRetorno;
    }
}
