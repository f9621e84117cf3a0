/*
 * Lists the PDF reports found in the reports directory, newest first, and lets the user open,
 * rename or delete one. Each time the screen returns, onResume rebuilds the list from the file
 * system. Tapping a row hands the file to an external viewer through an ACTION_VIEW intent. A long
 * press builds a context menu and records the chosen file name in the static
 * Constantes.NOME_RELATORIO. The delete and rename dialogs read that field instead of receiving
 * arguments, so the context menu must be built before either dialog runs, and both dialogs finish
 * by recreating the activity, which rebuilds this screen and its list.
 */
package mob10.mobnr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.DialogFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import mob10.mobnr.adapter.RelatoriosSimpleAdapter;
import mob10.mobnr.util.Constantes;
import mob10.mobnr.util.DataUtil;

/**
 * Lista de relatorios existentes
 */
public class ListaRelatorios extends MobNRFragment {

    private View rootView;
    /**
     * Replaced by a new instance on each call to preencherLista rather than updated in place.
     */
    private RelatoriosSimpleAdapter adapter;
    private ListView lvRelatorios;
    private TextView tvNenhumRelatorio;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lista_relatorios, container, false);

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        tvNenhumRelatorio = (TextView) rootView.findViewById(R.id.tvNenhumRelatorio_listarelatorio);
        lvRelatorios = (ListView) rootView.findViewById(R.id.lvRelatorios_listarelatorio);

        // Registering the list makes a long press call onCreateContextMenu with an
        // AdapterContextMenuInfo, which that method casts to read the row position.
        registerForContextMenu(lvRelatorios);

        lvRelatorios.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The displayed name is the file name itself, since preencherLista stores
                // relatorio.getName() under "nome"; the path is a plain concatenation, so the
                // directory constant has to end with a separator.
                TextView tvNome = (TextView) view.findViewById(R.id.tvNome_linharelatorios);
                String localDoRelatorio = Constantes.DIRETORIO_RELATORIOS + tvNome.getText().toString();

                Intent target = new Intent();
                target.setAction(Intent.ACTION_VIEW);

                MimeTypeMap mime = MimeTypeMap.getSingleton();
                // The MIME type is fixed to the PDF type because the list only ever holds names
                // ending in ".pdf".
                String type = mime.getMimeTypeFromExtension("pdf");

                Uri uri = Uri.fromFile(new File(localDoRelatorio));
                target.setDataAndType(uri, type);
                // When no installed app can handle the intent, startActivity throws
                // ActivityNotFoundException, which becomes a toast instead of a crash.
                try {
                    getContext().startActivity(target);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "Nenhum aplicativo para abrir o PDF.", Toast.LENGTH_LONG).show();
                }

            }
        });

        // When the adapter has no rows, the list hides itself and shows tvNenhumRelatorio in its
        // place.
        lvRelatorios.setEmptyView(tvNenhumRelatorio);

        return rootView;
    }

    /** Ajusta a margem da lista e recarrega os relatórios */
    @Override
    public void onResume() {
        super.onResume();

        // The cast assumes the list's parent is a RelativeLayout; margins are given in pixels, so
        // the bottom margin of 120 is not scaled by screen density.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lvRelatorios.getLayoutParams();
        params.setMargins(0, 0, 0, 120);
        lvRelatorios.setLayoutParams(params);

        // Reloading here rather than in onCreateView picks up reports created, renamed or deleted
        // while another screen was shown.
        preencherLista();

    }

    /**
     * Preenche a lista mostrando o nome do relatório e a data de criação
     */
    private void preencherLista() {

        // Each row is a map with the keys "nome" and "data", matching the from-array passed to the
        // adapter below.
        ArrayList<HashMap<String, String>> listaRelatorios = new ArrayList<HashMap<String, String>>();

        File dirFile = new File(Constantes.DIRETORIO_RELATORIOS);
        // listFiles returns null when the path is not a directory or an I/O error occurs; the
        // check below then leaves the list empty so the empty view appears.
        File[] relatorios = dirFile.listFiles();

        if (relatorios != null && relatorios.length > 0) {

            // Descending by modification time, because f2 is compared to f1: a file modified at
            // 2000 ms sorts before one modified at 1000 ms. Sorting happens before filtering, so
            // non-PDF entries are sorted too and then skipped.
            Arrays.sort(relatorios, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                }
            });

            for (File relatorio : relatorios) {

                // The match is case-sensitive, so a name ending in ".PDF" is not listed.
                if (!relatorio.getName().endsWith(".pdf")) {
                    continue;
                }

                // The date comes from the file's last modification time and is shown as "Gerado
                // em" followed by day/month/year and hours:minutes.
                String data = DataUtil.formataData(new Date(relatorio.lastModified()), "dd/MM/yyyy HH:mm");

                HashMap<String, String> relatorio_linha = new HashMap<String, String>();

                relatorio_linha.put("nome", relatorio.getName());
                relatorio_linha.put("data", "Gerado em " + data);
                listaRelatorios.add(relatorio_linha);
            }
        }

        // "nome" fills tvNome_linharelatorios, the view the row click reads back to build the file
        // path.
        adapter = new RelatoriosSimpleAdapter(ListaRelatorios.this.getActivity(), listaRelatorios, R.layout.linha_relatorios,
                new String[]{"nome", "data"}, new int[]{
                R.id.tvNome_linharelatorios, R.id.tvData_linharelatorios});

        lvRelatorios.setAdapter(adapter);

    }

    /** Cria Menu */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items added earlier by the activity or other fragments from
        // appearing next to this screen's menu.
        menu.clear();
        inflater.inflate(R.menu.menu_relatorio, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /** Trata ações do menu */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.novo_menurelatorio:
                // Reports are not created on this screen; the toast tells the user to pick items
                // on ListaOcorrencias, which is then pushed onto the back stack.
                Toast.makeText(ListaRelatorios.this.getActivity(), "Escolha as Não Conformidades que você deseja incluir" +
                        " no relatório e depois selecione no menu a opção Gerar.", Toast.LENGTH_LONG).show();
                adicionarFragmentPilha(ListaOcorrencias.class);
                return true;
            case R.id.ajuda_menurelatorio:

                return true;
            case android.R.id.home:

                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /** Create context menu nesta tela  */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // menuInfo is an AdapterContextMenuInfo because the ListView was registered in
        // onCreateView, and its position indexes the adapter's row maps.
        int posicao = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        HashMap<String, String> relatorio = (HashMap<String, String>) lvRelatorios.getAdapter().getItem(posicao);
        // Kept in a static field because the dialog fragments are static classes with no reference
        // to this row; they rebuild the file path from it when confirmed.
        Constantes.NOME_RELATORIO = relatorio.get("nome");

        menu.setHeaderTitle("Selecione a Ação");
        // The item ids 0 and 1 are the values tested in onContextItemSelected.
        menu.add(0, 0, 0, "Alterar Nome do Arquivo");
        menu.add(0, 1, 1, "Excluir Relatório");

    }

    /** Seleciona qual opção do contextMenu foi clicado  */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Both dialogs are asynchronous, so the onResume calls here reload the list before the
        // user answers; the list that reflects a rename or deletion comes from the dialog
        // recreating the activity.
        if (item.getItemId() == 0) {
            showDialogEditarNome();
            onResume();
        } else if (item.getItemId() == 1) {
            showDialogConfirmaExcluir();
            onResume();
        } else {
            // Returning false leaves context items with other ids to other handlers.
            return false;
        }

        return true;
    }

    /** Método para criar um dialog passando a classe criadora  */
    void showDialogConfirmaExcluir() {
        DialogFragment newFragment = ConfirmaExcluirAlertDialogFragment.newInstance();
        // The tag "dialog" names this fragment in the fragment manager; the rename dialog uses
        // "dialogEdit".
        newFragment.show(getFragmentManager(), "dialog");
    }

    /** Método para criar um dialog passando a classe criadora  */
    void showDialogEditarNome() {
        DialogFragment newFragment = EditarNomeAlertDialogFragment.newInstance();
        newFragment.show(getFragmentManager(), "dialogEdit");
    }

    /** Dialog para confirmar exclusão do relatório */
    public static class ConfirmaExcluirAlertDialogFragment extends DialogFragment {

        public static ConfirmaExcluirAlertDialogFragment newInstance() {
            return new ConfirmaExcluirAlertDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle("Confirma a exclusão do relatório?")
                    .setPositiveButton("Excluir",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Builds the same path as the row click, from the name saved
                                    // when the context menu was opened.
                                    File excluir = new File(Constantes.DIRETORIO_RELATORIOS + Constantes.NOME_RELATORIO);
                                    excluir.delete();

                                    dismiss();
                                    // Recreating the activity rebuilds its fragments, so this
                                    // screen's onResume runs again and lists the directory without
                                    // the deleted file.
                                    getActivity().recreate();
                                }
                            }
                    )
                    .setNegativeButton("Cancelar",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Cancel only closes the dialog; the file and NOME_RELATORIO
                                    // are left as they were.
                                    dismiss();
                                }
                            }
                    )
                    .create();
        }
    }

    /** Dialog para editar o nome do aquivo. Espaços viram "_" e será concatenado o
     * .pdf no final dele.
     */
    public static class EditarNomeAlertDialogFragment extends DialogFragment {

        public static EditarNomeAlertDialogFragment newInstance() {
            return new EditarNomeAlertDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The input starts empty and is not filled with the current name.
            final EditText input = new EditText(getActivity());

            return new AlertDialog.Builder(getActivity())
                    .setTitle("Nome para arquivo:")
                    .setView(input)
                    .setPositiveButton("Salvar",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // The source file comes from NOME_RELATORIO, set when the
                                    // context menu was built for the long-pressed row.
                                    File arquivoAntigo = new File(Constantes.DIRETORIO_RELATORIOS + Constantes.NOME_RELATORIO);
                                    String nome = input.getText().toString();
                                    // Spaces become underscores and ".pdf" is appended, so "obra
                                    // nova" becomes "obra_nova.pdf". Without the suffix the
                                    // renamed file would drop out of the list, which shows only
                                    // ".pdf" files. A blank name keeps the old one.
                                    String arquivo = (nome != null && !nome.trim().equals("")) ?
                                            nome.replaceAll(" ", "_") + ".pdf" : Constantes.NOME_RELATORIO;

                                    // The target is built from the same directory, so only the
                                    // file name changes.
                                    arquivoAntigo.renameTo(new File(Constantes.DIRETORIO_RELATORIOS + arquivo));

                                    dismiss();

                                    // Recreation reloads the list so the new name appears, still
                                    // ordered by the file's modification time.
                                    getActivity().recreate();
                                }
                            }
                    )
                    .setNegativeButton("Cancelar",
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
