/*
 * Shows one sync-status icon per row and runs a small state machine over a status map keyed by
 * each row's number text. getView hides all five icons, looks up the row's status from tvNumero's
 * bound text, shows the matching icon and spins it while RECEBENDO. The alterarStatus methods move
 * keys of listaSincronizacao between states and call notifyDataSetChanged so visible rows redraw.
 * getListaSincronizacao reports the keys still pending. The map and list are the caller's own
 * references, so changes made on either side are seen by the other.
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

public class SincronizacaoNormasSimpleAdapter extends SimpleAdapter {

    /**
     * RECEBER and RECEBENDO count as pending. Nothing in this class sets SEGURADO, so a row
     * reaches it only through the caller's map.
     */
    public enum StatusReceberNorma {RECEBER, RECEBENDO, SEGURADO, SUCESSO, ERRO}

    private HashMap<String, StatusReceberNorma> opcaoSincronizacao;
    private List<String> listaSincronizacao;

    public SincronizacaoNormasSimpleAdapter(Context context, List<? extends Map<String, ?>> data, HashMap<String, StatusReceberNorma> opcaoSincronizacao, List<String> listaSincronizacao, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.opcaoSincronizacao = opcaoSincronizacao;
        this.listaSincronizacao = listaSincronizacao;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        ImageView ivSincronizando = (ImageView) view.findViewById(R.id.ivOpcaoSincronizando_linhasincronizacaonormas);
        ImageView ivSincronizar = (ImageView) view.findViewById(R.id.ivOpcaoSincronizar_linhasincronizacaonormas);
        ImageView ivSegurado = (ImageView) view.findViewById(R.id.ivOpcaoSegurado_linhasincronizacaonormas);
        ImageView ivSucesso = (ImageView) view.findViewById(R.id.ivOpcaoSucesso_linhasincronizacaonormas);
        ImageView ivErro = (ImageView) view.findViewById(R.id.ivOpcaoErro_linhasincronizacaonormas);

        // All icons are hidden first because convertView may be a recycled row still showing
        // another number's icon.
        ivSincronizando.setVisibility(View.INVISIBLE);
        ivSincronizar.setVisibility(View.INVISIBLE);
        ivSegurado.setVisibility(View.INVISIBLE);
        ivSucesso.setVisibility(View.INVISIBLE);
        ivErro.setVisibility(View.INVISIBLE);
        // The animator of an earlier binding of this row stops; a row still in progress gets a
        // new one below.
        if (ivSincronizar.getTag() != null)
            ((ObjectAnimator) ivSincronizar.getTag()).cancel();

        // Acessa o campo número dentro da linha
        TextView tvNumero = (TextView) view.findViewById(R.id.tvNumero_linhasincronizacaonormas);
        // Recupera o status
        StatusReceberNorma status = opcaoSincronizacao.get(tvNumero.getText().toString());

        // A number missing from the map yields a null status, and switching on null throws
        // NullPointerException, so every row's number needs an entry.
        switch (status) {
            case RECEBER:
                ivSincronizando.setVisibility(View.VISIBLE);
                break;
            case RECEBENDO:
                ivSincronizar.setVisibility(View.VISIBLE);
                // The icon turns once every 1000 ms without end. A null interpolator makes the
                // spin linear, so it keeps a steady speed instead of easing at each lap.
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
     * Marks one number SUCESSO and returns how many listed keys are still RECEBENDO. For example,
     * with three keys receiving and one succeeding, the result is 2. A listed key without a map
     * entry throws on equals.
     */
    public int alterarStatusSucesso(String numero) {
        opcaoSincronizacao.put(numero, StatusReceberNorma.SUCESSO);

        int contador = 0;
        for (String chave : listaSincronizacao) {
            if (opcaoSincronizacao.get(chave).equals(StatusReceberNorma.RECEBENDO)) {
                contador++;
            }
        }

        notifyDataSetChanged();
        return contador;
    }

    /**
     * Starts or retries the batch: RECEBER and ERRO keys become RECEBENDO, while SEGURADO and
     * SUCESSO keys stay as they are.
     */
    public void alterarStatusSincronizando() {
        for (String chave : listaSincronizacao) {
            if (opcaoSincronizacao.get(chave).equals(StatusReceberNorma.RECEBER) || opcaoSincronizacao.get(chave).equals(StatusReceberNorma.ERRO)) {
                opcaoSincronizacao.put(chave, StatusReceberNorma.RECEBENDO);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Fails the whole batch: each key still RECEBENDO becomes ERRO, which
     * alterarStatusSincronizando later turns back to RECEBENDO.
     */
    public void alterarStatusErro() {
        for (String chave : listaSincronizacao) {
            if (opcaoSincronizacao.get(chave).equals(StatusReceberNorma.RECEBENDO)) {
                opcaoSincronizacao.put(chave, StatusReceberNorma.ERRO);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Returns a new list, in listaSincronizacao order, holding the RECEBER and RECEBENDO keys.
     * SEGURADO, SUCESSO and ERRO keys are left out.
     */
    public List<String> getListaSincronizacao() {
        List<String> listaRetorno = new ArrayList<>();

        for (String chave : listaSincronizacao) {
            if (opcaoSincronizacao.get(chave).equals(StatusReceberNorma.RECEBER) || opcaoSincronizacao.get(chave).equals(StatusReceberNorma.RECEBENDO)) {
                listaRetorno.add(chave);
            }
        }

        return listaRetorno;
    }
}
