/*
 * Edits one location, a new record or one loaded from the repository, with a title, several text
 * fields and an employee count. onCreateView reads CODIGO_LOCAL from the arguments into the static
 * idLocal, and a value above 0 loads that record into the fields. Saving validates the input,
 * inserts or updates according to idLocal, and pops the back stack to the previous screen. The
 * delete dialog is a static class that reads the same static idLocal, so it acts on whichever
 * location this screen last opened.
 */
package mob10.mobnr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import mob10.mobnr.bd.RepositorioLocal;
import mob10.mobnr.util.Constantes;

/**
 * Classe que instancializa o tela de local
 */
public class Local extends MobNRFragment {

    private View rootView;
    /**
     * Static so ConfirmaExclusaoAlertDialogFragment, which holds no reference to this fragment,
     * can read it; 0 stands for a new location, a positive value for a stored one, and every
     * onCreateView overwrites it.
     */
    public static int idLocal = 0;
    private EditText etTitulo;
    private EditText etEndereco;
    private EditText etBairro;
    private EditText etCidade;
    private EditText etUF;
    private EditText etQtdFuncionarios;

    /** Inicia dados para primeira execução */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.local, container, false);

        setHasOptionsMenu(true);

        AdView mAdView = (AdView) rootView.findViewById(R.id.adView_local);
        if (Constantes.PLANO_ATUAL == 1) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        etTitulo = (EditText) rootView.findViewById(R.id.etTitulo_local);
        etEndereco = (EditText) rootView.findViewById(R.id.etEndereco_local);
        etBairro = (EditText) rootView.findViewById(R.id.etBairro_local);
        etCidade = (EditText) rootView.findViewById(R.id.etCidade_local);
        etUF = (EditText) rootView.findViewById(R.id.etUF_local);
        etQtdFuncionarios = (EditText) rootView.findViewById(R.id.etQtdFuncionarios_local);

        Bundle bundle = this.getArguments();
        // Callers have to set arguments, since a null bundle throws here; a bundle without
        // CODIGO_LOCAL yields 0 and the screen opens as a new location.
        idLocal = bundle.getInt("CODIGO_LOCAL");

        // For a new location the fields keep their layout defaults.
        if (idLocal > 0) {
            preencherLocal();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /** Seleciona de acordo com o ID do local as informações para mostragem na tela para edição
     */
    public void preencherLocal() {

        // Columns are read by position, 1 to 6 after the code in column 0, so the query must
        // return them in that order; only the first row is used.
        Cursor locals = RepositorioLocal.instance().consultarLocal(idLocal);
        if (locals != null && locals.moveToNext()) {
            String titulo = locals.getString(1);
            String endereco = locals.getString(2);
            String bairro = locals.getString(3);
            String cidade = locals.getString(4);
            String uf = locals.getString(5);
            int qtdFuncionarios = locals.getInt(6);

            etTitulo.setText(titulo);
            etEndereco.setText(endereco);
            etBairro.setText(bairro);
            etCidade.setText(cidade);
            etUF.setText(uf);
            // Concatenating with an empty string turns the int into text, since setText with a
            // bare int is taken as a string resource id.
            etQtdFuncionarios.setText("" + qtdFuncionarios);
            // When PLANO_ATUAL is 3 a loaded record is read-only, and onCreateOptionsMenu also
            // hides the save and delete actions.
            if (Constantes.PLANO_ATUAL == 3) {
                etTitulo.setEnabled(false);
                etEndereco.setEnabled(false);
                etBairro.setEnabled(false);
                etCidade.setEnabled(false);
                etUF.setEnabled(false);
                etQtdFuncionarios.setEnabled(false);
            }
        }
        // Closed outside the if so that an empty cursor is released as well.
        if (locals != null)
            locals.close();

    }

    /** Cria menu */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

        // With no menu when PLANO_ATUAL is 3, neither salvarLocal nor the delete dialog can be
        // reached.
        if (Constantes.PLANO_ATUAL != 3){
            inflater.inflate(R.menu.menu_local, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /** Trata ações do menu criado */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.salvar_menulocal:
                salvarLocal();
                return true;
            case R.id.excluir_menulocal:
                showDialogConfirmaExclusao();
                return true;
            case android.R.id.home:

                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /** Grava local no banco de dados, para novo e edição */
    private void salvarLocal() {

        String titulo = etTitulo.getText().toString();
        String endereco = etEndereco.getText().toString();
        String bairro = etBairro.getText().toString();
        String cidade = etCidade.getText().toString();
        String uf = etUF.getText().toString();

        // Checks run in the order title, employee count, number format; the first failure shows
        // its toast and stops the save. A title of only spaces counts as empty, and the other text
        // fields may stay empty.
        if (!"".equals(titulo.trim())) { // titulo diferente de branco, caso contrário avisa que é obrigatório colocar
            if (etQtdFuncionarios.getText() != null && !"".equals(etQtdFuncionarios.getText().toString().trim())) { // quantidade de funcionários não pode ficar vazio
                // parseInt accepts only an optional sign and digits. Anything else, or a value
                // beyond int range such as 3000000000, is refused with a message.
                int qtdFuncionarios;
                try {
                    qtdFuncionarios = Integer.parseInt(etQtdFuncionarios.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(Local.this.getActivity(), "O campo Quantidade de Funcionários é inválido!",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // idLocal 0 means the screen was opened for a new location, so the record is
                // inserted; otherwise the stored one is updated.
                if (idLocal == 0) {
                    RepositorioLocal.instance().inserirLocal(titulo, endereco, bairro, cidade, uf, qtdFuncionarios);
                } else {
                    RepositorioLocal.instance().alterarLocal(idLocal, titulo, endereco, bairro, cidade, uf, qtdFuncionarios);
                }

                Toast.makeText(Local.this.getActivity(), "Local salvo com sucesso.", Toast.LENGTH_SHORT).show();

                // Popping returns to the screen that pushed this one, such as the Locais list,
                // which re-reads the repository when its view is rebuilt.
                getFragmentManager().popBackStack();
            } else {
                Toast.makeText(Local.this.getActivity(), "O campo Quantidade de Funcionários é obrigatório!",
                        Toast.LENGTH_SHORT).show();
            }
        } else {// fim if !"".equals(titulo.trim())
            Toast.makeText(Local.this.getActivity(), "O campo Título do Local é obrigatório!", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /** Método que dispara aviso de que podeexcluir o local do banco de dados */
    void showDialogConfirmaExclusao() {
        // The dialog reads idLocal only when confirmed, so it deletes the location this screen was
        // opened with.
        DialogFragment newFragment = ConfirmaExclusaoAlertDialogFragment.newInstance();
        newFragment.show(getFragmentManager(), "dialog");
    }

    /** Cria janela  de dialog com mensagem */
    public static class ConfirmaExclusaoAlertDialogFragment extends DialogFragment {

        public static ConfirmaExclusaoAlertDialogFragment newInstance() {
            return new ConfirmaExclusaoAlertDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle("Confirma a Exclusão do Local?")
                    .setPositiveButton("Excluir",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // idLocal is the static field set in onCreateView, the only
                                    // link between this dialog and the open editing screen.
                                    RepositorioLocal.instance().excluirLocal(idLocal);

                                    Toast.makeText(getActivity(), "Local excluído com sucesso.", Toast.LENGTH_SHORT)
                                            .show();

                                    // Popping the back stack removes the editing screen, so the
                                    // user returns to the list, which is rebuilt without the
                                    // deleted location.
                                    getFragmentManager().popBackStack();
                                }
                            }
                    )
                    .setNegativeButton("Cancelar",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Cancel only closes the dialog and leaves the location
                                    // stored.
                                    dismiss();
                                }
                            }
                    )
                    .create();
        }
    }
}
