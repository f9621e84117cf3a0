package mob10.mobnr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import mob10.mobnr.adapter.ConfiguracoesSimpleAdapter;
import mob10.mobnr.bd.RepositorioUsuario;
import mob10.mobnr.util.Constantes;

/**
 * Tela de configurações, aberta pela posição 4 do menu lateral: conta da empresa, atualização das
 * normas, relatórios e, só no plano gratuito, a assinatura.
 */
public class Configuracoes extends MobNRFragment {
	
	private static final int OPCAO_CONTA = 0;
	private static final int OPCAO_NORMAS = 1;
	private static final int OPCAO_RELATORIOS = 2;
	private static final int OPCAO_ASSINATURA = 3;
	
	private View rootView;
	private ListView lvConfiguracoes;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.configuracoes, container, false);
		
		lvConfiguracoes = (ListView) rootView.findViewById(R.id.lvConfiguracoes_configuracoes);
		lvConfiguracoes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
					case OPCAO_CONTA:
						if (Constantes.PLANO_ATUAL == Constantes.PLANO_EMPRESARIAL)
							mostrarConta();
						else
							entrarConta();
						break;
					case OPCAO_NORMAS:
						adicionarFragmentPilha(SincronizacaoNormas.class);
						break;
					case OPCAO_RELATORIOS:
						((MainActivity) getActivity()).selectItem(6);
						break;
					// A posição 5 no plano gratuito inicia a compra da assinatura.
					case OPCAO_ASSINATURA:
						((MainActivity) getActivity()).selectItem(5);
						break;
				}
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		// super.onResume lê o usuário antes de a lista mostrar a conta.
		super.onResume();
		
		preencherConfiguracoes();
	}
	
	private void preencherConfiguracoes() {
		ArrayList<HashMap<String, String>> lista = new ArrayList<HashMap<String, String>>();
		
		if (Constantes.PLANO_ATUAL == Constantes.PLANO_EMPRESARIAL)
			lista.add(opcao("Conta da Empresa", "Empresa: " + loginEmpresa + " - Usuário: " + loginUsuario));
		else
			lista.add(opcao("Conta da Empresa", "Entrar com a conta da sua empresa"));
		
		lista.add(opcao("Atualização das Normas", "Verificar e baixar novas versões das normas"));
		lista.add(opcao("Relatórios", "Relatórios de não conformidades gerados"));
		
		if (Constantes.PLANO_ATUAL == Constantes.PLANO_GRATUITO)
			lista.add(opcao("Assinatura", "Assine o Plano PREMIUM"));
		
		lvConfiguracoes.setAdapter(new ConfiguracoesSimpleAdapter(getActivity(), lista, R.layout.linha_configuracoes,
				new String[] {"titulo", "descricao"},
				new int[] {R.id.tvTitulo_linhaconfiguracoes, R.id.tvDescricao_linhaconfiguracoes}));
	}
	
	private HashMap<String, String> opcao(String titulo, String descricao) {
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("titulo", titulo);
		item.put("descricao", descricao);
		return item;
	}
	
	/**
	 * Sem usuário: pede empresa, login e senha. Com os três preenchidos grava o usuário e recria a
	 * activity, que passa ao plano 3 e mostra Sincronizar no menu lateral.
	 */
	private void entrarConta() {
		View form = getActivity().getLayoutInflater().inflate(R.layout.dialog_conta, null);
		final EditText etEmpresa = (EditText) form.findViewById(R.id.etEmpresa_dialogconta);
		final EditText etLogin = (EditText) form.findViewById(R.id.etLogin_dialogconta);
		final EditText etSenha = (EditText) form.findViewById(R.id.etSenha_dialogconta);
		
		new AlertDialog.Builder(getActivity())
			.setTitle("Conta da Empresa")
			.setView(form)
			.setPositiveButton("Entrar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String empresa = etEmpresa.getText().toString().trim();
					String login = etLogin.getText().toString().trim();
					String senha = etSenha.getText().toString().trim();
					
					if (empresa.equals("") || login.equals("") || senha.equals("")) {
						Toast.makeText(getActivity(), "Os campos Empresa, Login e Senha são obrigatórios!", Toast.LENGTH_SHORT).show();
						return;
					}
					
					RepositorioUsuario.instance().inserirUsuario(empresa, login, senha);
					getActivity().recreate();
				}
			})
			.setNegativeButton("Cancelar", null)
			.show();
	}
	
	/**
	 * Com usuário: mostra a empresa e o usuário e oferece sair da conta, de volta ao plano
	 * gratuito.
	 */
	private void mostrarConta() {
		new AlertDialog.Builder(getActivity())
			.setTitle("Conta da Empresa")
			.setMessage("Empresa: " + loginEmpresa + "\nUsuário: " + loginUsuario)
			.setPositiveButton("Sair da Conta", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					RepositorioUsuario.instance().excluirUsuario(loginEmpresa, loginUsuario, senha);
					// consultarUsuario nunca baixa o plano, por isso ele volta aqui.
					Constantes.PLANO_ATUAL = Constantes.PLANO_GRATUITO;
					getActivity().recreate();
				}
			})
			.setNegativeButton("Cancelar", null)
			.show();
	}
}
