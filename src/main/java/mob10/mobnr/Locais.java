/*
 * Shows the stored locations as a list of code, title and address, and opens the Local editing
 * screen for a tapped row or for a new record. Both paths replace content_frame with a Local
 * fragment whose arguments carry CODIGO_LOCAL, either the tapped row's code or 0 for a new
 * location, and add that transaction to the back stack. Because replace removes this view,
 * returning from Local runs onCreateView again, which re-queries the repository and shows any
 * saved or deleted location. Constantes.PLANO_ATUAL decides whether the ad is loaded and whether
 * the menu with the new-location action appears.
 */
package mob10.mobnr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

import mob10.mobnr.adapter.LocaisSimpleAdapter;
import mob10.mobnr.bd.RepositorioLocal;
import mob10.mobnr.util.Constantes;

/**
 * Classe que instancializa o tela de locais
 */
public class Locais extends MobNRFragment {

    private View rootView;
    private ListView lvLocais;
    private LocaisSimpleAdapter adapter;

    /** Inicia dados para primeira execução */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.locais, container, false);

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);

        AdView mAdView = (AdView) rootView.findViewById(R.id.adView_locais);
        // An ad is requested only when PLANO_ATUAL is 1; any other value hides the view with GONE
        // so it takes no space.
        if (Constantes.PLANO_ATUAL == 1) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        lvLocais = (ListView) rootView.findViewById(R.id.lvLocais_locais);

        /** Ação de itens da estrutura ListView  */
        lvLocais.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView tvCodigo = (TextView) view.findViewById(R.id.tvCodigo_linhalocais);
                // The code comes from the row's tvCodigo text, which preencherLocais fills from
                // the first cursor column; text that is not an integer makes parseInt throw.
                int codigoLocal = Integer.parseInt("" + tvCodigo.getText());

                // The activity's intent extras, when present, become the base of the arguments, so
                // the Local screen receives them along with CODIGO_LOCAL.
                Bundle args = Locais.this.getActivity().getIntent().getExtras();
                if (args == null){
                    args = new Bundle();
                }

                args.putInt("CODIGO_LOCAL", codigoLocal);

                Fragment content = new Local();
                content.setArguments(args);
                // addToBackStack lets the back button, or popBackStack in Local after a save or
                // delete, return to this list.
                Locais.this.getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, content)
                        .addToBackStack(null)
                        .commit();

            }
        });

        // The list is filled here rather than in onResume, so refreshing relies on this view being
        // recreated when the back stack pops back to it.
        preencherLocais();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /** preenche o ListView com os locais cadastrados automaticamente. Apresenta na lista o código, o título e o
     * endereço do local.
     */
    private void preencherLocais() {

        ArrayList<HashMap<String, String>> listaLocais = new ArrayList<HashMap<String, String>>();
        // Columns are read by position, so the query has to return code, title and address in that
        // order.
        Cursor todosOsLocais = RepositorioLocal.instance().listarLocais();
        if (todosOsLocais != null) {
            // The cursor starts before the first row, so the loop visits every row and an empty
            // result gives an empty list.
            while (todosOsLocais.moveToNext()) {
                HashMap<String, String> local = new HashMap<String, String>();
                local.put("codigo", todosOsLocais.getString(0));
                local.put("titulo", todosOsLocais.getString(1));
                local.put("endereco", todosOsLocais.getString(2));
                listaLocais.add(local);
            }

            // The rows are copied into maps first and the cursor is closed after; a null cursor
            // also leaves the list empty.
            todosOsLocais.close();
        }

        adapter = new LocaisSimpleAdapter(Locais.this.getActivity(), listaLocais, R.layout.linha_locais,
                new String[]{"codigo", "titulo", "endereco"}, new int[]{
                R.id.tvCodigo_linhalocais, R.id.tvTitulo_linhalocais, R.id.tvEndereco_linhalocais});

        lvLocais.setAdapter(adapter);

    }


    /** Cria menu */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

        // When PLANO_ATUAL is 3 no menu is inflated, so the new-location action is not offered.
        if (Constantes.PLANO_ATUAL != 3){
            inflater.inflate(R.menu.menu_locais, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /** Trata ações do menu criado */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.novo_menulocal:
                Bundle args = getActivity().getIntent().getExtras();
                if (args == null){
                    args = new Bundle();
                }

                // Code 0 makes Local start with empty fields and insert rather than update when
                // saving.
                args.putInt("CODIGO_LOCAL", 0);

                Fragment content = new Local();
                content.setArguments(args);
                Locais.this.getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, content)
                        .addToBackStack(null)
                        .commit();
                return true;
            case android.R.id.home:

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** Método que dispara aviso de que não vem incluir mais  Locais na versão gratuita */
    void showDialogVersaoGratuita() {
        DialogFragment newFragment = VersaoGratuitaDialogFragment.newInstance();
        newFragment.show(getFragmentManager(), "dialog");
    }

    /** Cria janela  de dialog com mensagem */
    public static class VersaoGratuitaDialogFragment extends DialogFragment {

        public static VersaoGratuitaDialogFragment newInstance() {
            return new VersaoGratuitaDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle("Versão Gratuita")
                    .setMessage("Na versão gratuita só é possível incluir um Local. Para incluir outros, assine o nosso Plano Individual e aproveite todos os recursos.")
                    .setPositiveButton("Comprar",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dismiss();
                                }
                            }
                    )
                    .setNegativeButton("Agora não",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dismiss();
                                }
                            }
                    )
                    .create();
        }
    }
}
