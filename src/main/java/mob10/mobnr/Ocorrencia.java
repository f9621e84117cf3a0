/*
 * Edits one occurrence, the row whose id is in Constantes.ID_OCORRENCIA, on a screen with three
 * action-bar tabs linked to a ViewPager whose pages come from TabsPagerAdapter. onCreateView
 * inflates the layout and stores the instance in a static field so the static dialog fragments can
 * reach it. onCreateOptionsMenu builds the pager and the tabs, and onDestroyView removes them
 * again. The save action writes the title and local-details fields to RepositorioOcorrencia and
 * pops the back stack. The delete dialog removes the occurrence's images, norm links and row.
 * iniciarTelaNormas switches the norm database when needed and then pushes a norm screen.
 */
package mob10.mobnr;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

import mob10.mobnr.adapter.TabsPagerAdapter;
import mob10.mobnr.bd.RepositorioMOBNR;
import mob10.mobnr.bd.RepositorioOcorrencia;
import mob10.mobnr.bd.RepositorioOcorrenciaImagem;
import mob10.mobnr.bd.RepositorioOcorrenciaNorma;
import mob10.mobnr.dialog.DialogImagem;
import mob10.mobnr.util.Constantes;

public class Ocorrencia extends MobNRFragment implements ActionBar.TabListener {
	/**
	 * Ids that onCreateDialog(int) switches on; any other id makes it return null.
	 */
	public static final int DIALOG_CONFIRMACAO_EXCLUIR = 1;
	public static final int DIALOG_EXCLUIR_IMAGEM = 2;

	private View rootView;

	private ViewPager viewPager;
	private TabsPagerAdapter mAdapter;
	private ActionBar actionBar;
	// Tabs title
	private String[] tabs = { "Principal", "Normas", "Detalhes"};

	/**
	 * Set in onCreateView so the static dialog fragments below can reach the screen that opened
	 * them. It holds the instance whose view was created last, until that view is destroyed.
	 */
	private static Ocorrencia ocorrencia;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.ocorrencia, container, false);
		// Without this, onCreateOptionsMenu never runs, and that is where the pager and tabs are
		// set up, so the tabs exist only after the menu is built.
		setHasOptionsMenu(true);

		ocorrencia = this;

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Drops items left by the previous screen's menu so only this screen's actions show.
		menu.clear();
		inflater.inflate(R.menu.menu_ocorrencia_versaopaga, menu);

		// The pager is looked up in the activity, not in rootView, so it must already be in the
		// activity's view hierarchy when the menu is created.
		viewPager = (ViewPager) getActivity().findViewById(R.id.pager);
		actionBar = getActivity().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The pages are built on the child fragment manager, so they are nested fragments of this
		// one; onActivityResult walks that same manager.
		mAdapter = new TabsPagerAdapter(getChildFragmentManager());

		viewPager.setAdapter(mAdapter);
		// Tab mode stays on until onDestroyView sets the action bar back to standard navigation.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// A tab's position is used directly as the pager index, so this order must match the page
		// order of the adapter. A menu created again replaces the tabs instead of adding more.
		actionBar.removeAllTabs();
		for (String tabName : tabs) {
			actionBar.addTab(actionBar.newTab().setText(tabName).setTabListener(this));
		}

		/**
		 * on swiping the viewpager make respective tab selected
		 * */
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Swiping to page n selects tab n, which keeps the tabs and pager in step in both
			// directions together with onTabSelected.
			@Override
			public void onPageSelected(int position) {
				// on changing the page
				// make respected tab selected
				actionBar.setSelectedNavigationItem(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		super.onCreateOptionsMenu(menu, inflater);
	} 


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// actionBar is still null if the options menu was never created. Resetting the mode keeps
		// the next screen from inheriting the tabs.
		if (actionBar != null) {
			actionBar.removeAllTabs();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
		// The field is cleared only when it still points to this instance, so a newer instance
		// that registered first stays reachable.
		if (ocorrencia == this)
			ocorrencia = null;

		super.onDestroyView();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// on tab selected
		// show respected fragment view
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
	}

	@Override
	public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// The home icon is consumed without navigating anywhere.
		case android.R.id.home:
			// app icon in action bar clicked; go home
			return true;

		case R.id.excluir_menu:

			ConfirmaExclusaoAlertDialogFragment confirmaExclusao = 
			new ConfirmaExclusaoAlertDialogFragment();
			confirmaExclusao.show(this.getFragmentManager(), "dialog");

			return true;

		// Both fields are saved before leaving. Each save skips an empty field, so clearing a
		// field keeps the stored value.
		case R.id.ok_menu:

			salvarTitulo();
			salvarDetalhesLocal();

			Toast.makeText(getActivity(),
					"Salvo com sucesso.", Toast.LENGTH_SHORT).show();

			// Returns to the screen that pushed this one.
			getFragmentManager().popBackStack();

			return true;
		default:
			return super.onOptionsItemSelected(item);
		} 		
	}

	/**
	 * Static so the framework can recreate it. For that reason it reaches the screen through the
	 * static ocorrencia field rather than through a reference it holds.
	 */
	public static class ConfirmaExclusaoAlertDialogFragment extends DialogFragment {

		public Dialog onCreateDialog(Bundle savedInstanceState) {

			return new AlertDialog.Builder(getActivity())
			.setTitle("Confirma a Exclus\u00e3o da N\u00e3o Conformidade?")
			.setPositiveButton("Excluir",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// excluir!!!
					RepositorioOcorrenciaImagem.instance().excluirTodasImagens(Constantes.ID_OCORRENCIA);
					RepositorioOcorrenciaNorma.instance().excluirTodasNormas(Constantes.ID_OCORRENCIA);
					RepositorioOcorrencia.instance().excluirOcorrencia(Constantes.ID_OCORRENCIA);


					Toast.makeText(getActivity(),
							"N\u00e3o Conformidade exclu\u00edda.", Toast.LENGTH_SHORT).show();


					// sair
					Ocorrencia.ocorrencia.fechar();
				}
			})
			.setNegativeButton("Cancelar",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dismiss();
				}
			}).create();
		}
	}

	/**
	 * Confirms deletion of an image of the current occurrence; excluirImagemDialog opens it.
	 */
	public static class ConfirmaExclusaoImagemAlertDialogFragment extends DialogFragment {

		public Dialog onCreateDialog(Bundle savedInstanceState) {

			return new AlertDialog.Builder(getActivity())
			.setTitle("Confirma a Exclus\u00e3o da Imagem?")
			.setPositiveButton("Excluir",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// excluir!!!

					DialogImagem.excluirImagem(Constantes.ID_OCORRENCIA);

					Toast.makeText(getActivity(),
							"Imagem exclu\u00edda.", Toast.LENGTH_SHORT).show();

					dismiss();
				}
			})
			.setNegativeButton("Cancelar",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dismiss();
				}
			}).create();
		}
	}

	/**
	 * The EditText is looked up in rootView. If it is not found, or its text is empty, nothing is
	 * written, so COL_DESCRICAO keeps its old value.
	 */
	public void salvarTitulo() {
		EditText etTitulo = (EditText) rootView.findViewById(R.id.etTitulo_ocorrenciaprincipal);
		if (etTitulo != null) {
			if (etTitulo.getText() != null 
					&& !"".equals(etTitulo.getText().toString())) {
				RepositorioOcorrencia.instance().alterarOcorrenciaPorColuna(Constantes.ID_OCORRENCIA,
						RepositorioOcorrencia.COL_DESCRICAO, etTitulo.getText().toString());
			}
		}
	}

	/**
	 * Same rule as salvarTitulo, applied to COL_DETALHESLOCAL: a missing or empty field leaves the
	 * stored value unchanged.
	 */
	public void salvarDetalhesLocal() {
		EditText etDetalhesLocal = (EditText) rootView.findViewById(R.id.etDetalhesLocal_ocorrenciaprincipal);
		if (etDetalhesLocal != null) {
			if (etDetalhesLocal.getText() != null 
					&& !"".equals(etDetalhesLocal.getText().toString())) {
				RepositorioOcorrencia.instance().alterarOcorrenciaPorColuna(Constantes.ID_OCORRENCIA,
						RepositorioOcorrencia.COL_DETALHESLOCAL, etDetalhesLocal.getText().toString());
			}
		}
	}

	public void excluirImagemDialog() {
		ConfirmaExclusaoImagemAlertDialogFragment confirmaExclusaoImagem = 
		new ConfirmaExclusaoImagemAlertDialogFragment();
		// The tag "dialogImagem" differs from the "dialog" tag used for the occurrence delete
		// dialog.
		confirmaExclusaoImagem.show(this.getFragmentManager(), "dialogImagem");
	}

	/**
	 * Builds a non-cancelable Sim/Não dialog for DIALOG_CONFIRMACAO_EXCLUIR or
	 * DIALOG_EXCLUIR_IMAGEM.
	 */
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case DIALOG_CONFIRMACAO_EXCLUIR:

			AlertDialog.Builder builder1 = new AlertDialog.Builder(
					getActivity());
			builder1.setTitle("Confirma\u00e7\u00e3o").setMessage(
			"Confirma a exclus\u00e3o da Ocorr\u00eancia?").setCancelable(false)
			.setPositiveButton("Sim",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int id) {
					// fazer aqui!

					dialog.dismiss();
				}
			})
			.setNegativeButton("N\ufffdo",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int id) {
					dialog.dismiss();
				}
			});

			return builder1.create();

		case DIALOG_EXCLUIR_IMAGEM:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(
					getActivity());
			builder2.setTitle("Excluir imagem").setMessage(
			"Deseja excluir a imagem?").setCancelable(false)
			.setPositiveButton("Sim",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int id) {
					// fazer aqui!

					dialog.dismiss();
				}
			})
			.setNegativeButton("N\u00e3o",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int id) {
					dialog.dismiss();
				}
			});

			return builder2.create();
		}

		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Hands the result to each nested tab page, because those pages are the ones that started
		// the activities. The list is null when no child fragment was ever added.
		List<Fragment> fragments = getChildFragmentManager().getFragments();

		if (fragments != null) {
			for (Fragment fragment : fragments) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * With both arguments present, a bank number of "12" names the database "NR_12.db3". A norm
	 * number containing a dot, such as "12.1", opens ItemNormaOriginal, and one without a dot,
	 * such as "12", opens ItemNorma. If either argument is null, the Normas list opens instead.
	 */
	public void iniciarTelaNormas(String nrNormaBancoSelecionado, String nrNormaSelecionada) {
		if (nrNormaBancoSelecionado != null && nrNormaSelecionada != null) {

			String bd = "NR_" + nrNormaBancoSelecionado + ".db3";

			if (!bd.equals(Constantes.DB_NR)) {
				// The old database is closed while Constantes.DB_NR still names it, before that
				// name is replaced.
				RepositorioMOBNR.fecharBD(Constantes.DB_NR);

				Constantes.DB_NR = bd;

				RepositorioMOBNR.criarAbrirBD(getActivity(), Constantes.DB_NR);
			}

			// Parameters are set before the push so the new fragment can read them.
			this.setParametroString("NUMERO_NORMA", nrNormaSelecionada);
			this.setParametroInt("ID_OCORRENCIA", Constantes.ID_OCORRENCIA);

			if (nrNormaSelecionada.contains(".")) {
				this.adicionarFragmentPilha(ItemNormaOriginal.class);
			} else {
				this.adicionarFragmentPilha(ItemNorma.class);	
			}

		} else {
			this.setParametroInt("ID_OCORRENCIA", Constantes.ID_OCORRENCIA);

			this.adicionarFragmentPilha(Normas.class);
		}
	}

}
