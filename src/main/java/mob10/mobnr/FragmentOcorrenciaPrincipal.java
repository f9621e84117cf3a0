/*
 * Shows and edits the main fields of the occurrence identified by Constantes.ID_OCORRENCIA,
 * writing each change straight to RepositorioOcorrencia as it happens. onCreateView wires the
 * views and fills the location spinner from RepositorioLocal; preencherCampos then loads the
 * stored row, and atualizarQtdFotos labels the photos button. Adding a photo runs
 * verificarPermissaoCamera, which loops through onRequestPermissionsResult until both permissions
 * are held, and then abrirCamera opens a chooser. Its result arrives in onActivityResult, where
 * the image is scaled, JPEG-compressed and stored through RepositorioOcorrenciaImagem. The fields
 * foto and mImageUri carry the camera's target file from abrirCamera to onActivityResult.
 */
package mob10.mobnr;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.HashMap;

import mob10.mobnr.bd.RepositorioLocal;
import mob10.mobnr.bd.RepositorioOcorrencia;
import mob10.mobnr.bd.RepositorioOcorrenciaImagem;
import mob10.mobnr.dialog.DialogImagem;
import mob10.mobnr.util.Constantes;

public class FragmentOcorrenciaPrincipal extends MobNRFragment {
	private View rootView;
	private Button bVerFotos;
	private Button bIncluirFotos;
	private EditText etTitulo;
	private EditText etDetalhesLocal;
	private Spinner sLocais;
	private Spinner sStatus;
	/**
	 * Temporary file the camera is asked to write to; it is set in abrirCamera and deleted in the
	 * finally block of onActivityResult.
	 */
	private File foto;
	/**
	 * Content URI for foto, handed to the camera as EXTRA_OUTPUT. It is the image source when a
	 * result carries no data URI, and it is cleared after every OK or cancelled result.
	 */
	private Uri mImageUri;
	public static final int DIALOG_MOSTRAR_IMAGEM = 1;
	
	/**
	 * Request code matched in onActivityResult; it equals the literal 1 used for permission
	 * requests, but those arrive through the separate onRequestPermissionsResult callback.
	 */
	private static final int PICTURE_RESULT = 1;
	
	/**
	 * Location code to spinner position, used by preencherCampos; for cursor rows (7, "A") and
	 * (12, "B") this holds {7:0, 12:1} and hashCodigoLocal holds {0:7, 1:12}.
	 */
	HashMap<Integer, Integer> hashSelectionLocal = new HashMap<Integer, Integer>();
	/**
	 * Spinner position to location code, used when a selection is written back to the occurrence.
	 */
	HashMap<Integer, Integer> hashCodigoLocal = new HashMap<Integer, Integer>();
	HashMap<Integer, Integer> hashStatus = new HashMap<Integer, Integer>();

	/**
	 * Last count read by atualizarQtdFotos.
	 */
	private int quantidadeFotos = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.ocorrencia_principal, container, false);
		
		// AD MOB
		AdView adView = (AdView) rootView.findViewById(R.id.adView_ocorrenciaprincipal);
        // Ads are loaded only when PLANO_ATUAL is 1; any other value hides the banner with GONE,
        // so it takes no space.
        if (Constantes.PLANO_ATUAL == 1) {
        	AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
        	adView.setVisibility(View.GONE);
        }
        // FIM AD MOB
		
		bVerFotos = (Button) rootView.findViewById(R.id.bVerFotos_ocorrenciaprincipal);
		bVerFotos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogVerFotos();
			}
		});
		
		
		bIncluirFotos = (Button) rootView.findViewById(R.id.bIncluirFotos_ocorrenciaprincipal);
		bIncluirFotos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verificarPermissaoCamera();
			}
		});
		
		etTitulo = (EditText) rootView.findViewById(R.id.etTitulo_ocorrenciaprincipal);
		// The title is persisted when the field loses focus, not on each keystroke, and
		// salvarTitulo skips empty text.
		etTitulo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					salvarTitulo();
				}
			}
		});
		
		etDetalhesLocal = (EditText) rootView.findViewById(R.id.etDetalhesLocal_ocorrenciaprincipal);
		etDetalhesLocal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					salvarDetalhesLocal();
				}
			}
		});
		
		sLocais = (Spinner) rootView.findViewById(R.id.sLocais_ocorrenciaprincipal);
		ArrayList<String> listLocais = new ArrayList<String>();
		// seq is the spinner position each location gets, in cursor order; columns 0 and 1 are the
		// location code and its display name.
		int seq = 0;
		Cursor cursor = RepositorioLocal.instance().listarLocais();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int codigoLocal = cursor.getInt(0);
				listLocais.add(cursor.getString(1));
				hashCodigoLocal.put(seq, codigoLocal);
				hashSelectionLocal.put(codigoLocal, seq);
				seq++;
			}
			
			cursor.close();
		}
		ArrayAdapter<String> dataAdapterLocal = new ArrayAdapter<String>(rootView.getContext(),R.layout.linha_spinner_local, R.id.tvLocal_spinnerLocal, listLocais);
		dataAdapterLocal.setDropDownViewResource(R.layout.linha_spinner_local);
		sLocais.setAdapter(dataAdapterLocal);
		sLocais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				
				// Translates the chosen position back to its location code before writing it to
				// the occurrence row.
				RepositorioOcorrencia.instance().alterarOcorrenciaPorColuna(Constantes.ID_OCORRENCIA, RepositorioOcorrencia.COL_CODIGOLOCAL, hashCodigoLocal.get(position).intValue());

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});		

		sStatus = (Spinner) rootView.findViewById(R.id.sStatus_ocorrenciaprincipal);
		ArrayList<String> listStatus = new ArrayList<String>();
		
		// The order of these labels defines the stored status values: "Resolvida" at position 3 is
		// saved as 4, and preencherCampos reverses this with status - 1.
		listStatus.add("Pendente");
		listStatus.add("Em Execução");
		listStatus.add("Em Verificação");
		listStatus.add("Resolvida");
		
		ArrayAdapter<String> dataAdapterStatus = new ArrayAdapter<String>(rootView.getContext(),R.layout.linha_spinner_statusocorrencia, R.id.tvStatus_spinnerStatusOcorrencia, listStatus);
		dataAdapterStatus.setDropDownViewResource(R.layout.linha_spinner_statusocorrencia);
		sStatus.setAdapter(dataAdapterStatus);
		sStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// status gravado a partir de 1
				RepositorioOcorrencia.instance().alterarOcorrenciaPorColuna(Constantes.ID_OCORRENCIA, RepositorioOcorrencia.COL_STATUS, position + 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		// Must run after both spinner adapters and hashSelectionLocal are set, because it selects
		// spinner positions through them.
		preencherCampos();
		atualizarQtdFotos();
		setHasOptionsMenu(false);
		return rootView;
		
	}
	
	/**
	 * Reads the occurrence row by column position: 1 is the location code, 2 the title, 4 the
	 * location details and 5 the status. A location code with no matching spinner entry leaves the
	 * location spinner where it was.
	 */
	public void preencherCampos() {
		Cursor cursor = RepositorioOcorrencia.instance().consultarOcorrencia(Constantes.ID_OCORRENCIA);
		if (cursor != null) {
			int codigoLocal;
			int status;
			while (cursor.moveToNext()) {
				codigoLocal = cursor.getInt(1);
				if(hashSelectionLocal.containsKey(codigoLocal)){
					sLocais.setSelection(hashSelectionLocal.get(codigoLocal));
				}
				status = cursor.getInt(5);
				etTitulo.setText(cursor.getString(2));
				etDetalhesLocal.setText(cursor.getString(4));
				
				// Stored status 1 selects "Pendente" at position 0.
				sStatus.setSelection(status-1);
				
			}
			cursor.close();
		}
	}
	
	/**
	 * Checks CAMERA before WRITE_EXTERNAL_STORAGE and requests only the first one missing; below
	 * Android 6.0 no runtime check is made and the camera opens directly.
	 */
	private void verificarPermissaoCamera() {
		String permissao = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				permissao = Manifest.permission.CAMERA;
			} else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissao = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		    }
		}
		
		if (permissao != null) {
			requestPermissions(new String[] {permissao}, 1);
		} else {
			abrirCamera();
		}
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				// A grant leads back into verificarPermissaoCamera. With neither permission held,
				// the user sees a CAMERA request, then a storage request, and abrirCamera runs
				// only after both are granted; a denial shows the explanation dialog and stops.
				if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					showDialogSemPermissao();
				} else {
					verificarPermissaoCamera();
				}
				return;
		}
	}
	
	private void abrirCamera() {
		
		try {		
			// The temporary file goes in the external storage root, which is created if absent.
			File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
			if(!folder.exists())
					folder.mkdirs();

			// createTempFile reserves a unique name; deleting the empty file leaves only the path,
			// which the camera app then writes to through mImageUri.
			foto = File.createTempFile("tempNRMobile", ".jpg", folder);                      
	        foto.delete();
	        
	        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        // FileProvider turns the file into a content URI under the authority "mob10.mobnr", so
	        // that another app can write to it.
	        mImageUri = FileProvider.getUriForFile(getActivity(), "mob10.mobnr", foto);
	        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
	        
	        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
	        pickIntent.setType("image/*");
	        
	        String pickTitle = "Complete a ação usando";
	        // The chooser lists pickers for pickIntent, with the camera capture offered as an
	        // extra initial entry; whichever one is used reports back with PICTURE_RESULT.
	        Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);
	        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { takePicture });
	        
	        startActivityForResult(Intent.createChooser(chooserIntent, "Escolha uma Foto"), PICTURE_RESULT);

		} catch (Exception e) {
			Toast.makeText( rootView.getContext(), e.getMessage(), Toast.LENGTH_SHORT ).show();
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			
		// Two result shapes are handled: a Bitmap in the "data" extra, or an image reached through
		// a URI, which is either the returned data URI or mImageUri.
		if(requestCode == PICTURE_RESULT) {
			if(resultCode == getActivity().RESULT_OK) {
				try {
					
					// chamado de Camera
					if ((data != null) && (data.getExtras() != null) && (data.getExtras().get("data") != null)) 
					{
						
						Bitmap bi = (Bitmap) data.getExtras().get("data");
						
						// Scales to a fixed size whatever the aspect ratio: taller-than-wide
						// becomes 600x800, and anything else, squares included, becomes 800x600. A
						// 3000x4000 photo ends as 600x800, and a 1000x1000 one as 800x600.
						if (bi.getHeight() > bi.getWidth()) {
							bi = Bitmap.createScaledBitmap(bi, 600, 800, true);
						} else {
							bi = Bitmap.createScaledBitmap(bi, 800, 600, true);
						}
						
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// Stored as JPEG at quality 50, after which the button label is refreshed
						// from the repository count.
						bi.compress(Bitmap.CompressFormat.JPEG, 50, stream);
						RepositorioOcorrenciaImagem.instance().inserirImagem(Constantes.ID_OCORRENCIA, stream.toByteArray());
						atualizarQtdFotos();
						Toast.makeText( rootView.getContext(), "Imagem anexada", Toast.LENGTH_SHORT ).show();
						
					} else {
						
						//chamado da Galeria, ou outro app de selecao
						//no Android 4.4 tem que carregar a imagem assim
						// A camera that was given EXTRA_OUTPUT writes the picture to mImageUri and
						// may return no data.
						Uri uri = (data != null && data.getData() != null) ? data.getData() : mImageUri;
						Bitmap bitmap = null;
						String[] filePathColumn = {MediaStore.Images.Media.DATA};

						// Before KitKat the URI is resolved to a file path through the MediaStore
						// DATA column. From KitKat on, the content resolver opens the URI as a
						// read-only file descriptor and the bitmap is decoded from it.
						if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
						    Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
						    cursor.moveToFirst();

						    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						    String picturePath = cursor.getString(columnIndex);
						    cursor.close();

							bitmap = BitmapFactory.decodeFile(picturePath);
						} else {
						    ParcelFileDescriptor parcelFileDescriptor = getActivity().getContentResolver().openFileDescriptor(uri, "r");
						    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

						    bitmap  = BitmapFactory.decodeFileDescriptor(fileDescriptor);
						    parcelFileDescriptor.close();
						}
						
						// Same scaling, compression and storage as the camera branch.
						if (bitmap.getHeight() > bitmap.getWidth()) {
							bitmap = Bitmap.createScaledBitmap(bitmap, 600, 800, true);
						} else {
							bitmap = Bitmap.createScaledBitmap(bitmap, 800, 600, true);
						}
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
						RepositorioOcorrenciaImagem.instance().inserirImagem(Constantes.ID_OCORRENCIA, stream.toByteArray());
						atualizarQtdFotos();
						Toast.makeText( rootView.getContext(), "Imagem anexada", Toast.LENGTH_SHORT ).show();
					} 
					


				} catch (Throwable t) {
					// Any failure in either branch, including a query or decode error, is reported
					// with its message instead of propagating.
					Toast.makeText( rootView.getContext(), "Falha ao recuperar imagem: " + t.getMessage(), Toast.LENGTH_SHORT ).show();
					t.printStackTrace();
						
				} finally {
					// Cleared whether storing succeeded or failed, with the camera's temporary file.
					mImageUri = null;
					if (foto != null)
						foto.delete();
				}
			} else if(resultCode == getActivity().RESULT_CANCELED) {
				// On cancel only the URI is cleared; result codes other than OK and CANCELED
				// change nothing.
				mImageUri = null;
			}
		
		}
	}
	
	/**
	 * Reads the photo count for the occurrence and labels the view button: 0 gives "Nenhuma Foto",
	 * 1 gives "1 Foto", and 3 gives "3 Fotos".
	 */
	private void atualizarQtdFotos() {
		quantidadeFotos = RepositorioOcorrenciaImagem.instance().quantidadeFotosOcorrencia(Constantes.ID_OCORRENCIA);
		if (quantidadeFotos == 0) {
			bVerFotos.setText("Nenhuma Foto");
		} else if (quantidadeFotos == 1) {
			bVerFotos.setText("1 Foto");
		} else {
			bVerFotos.setText(quantidadeFotos + " Fotos");
		}
	}
	
	/**
	 * Writes the title column only when the text is non-empty, so clearing the field leaves the
	 * previously stored title in place.
	 */
	public void salvarTitulo() {
		
		if (etTitulo.getText() != null && !("".equals(etTitulo.getText().toString()))) {
			RepositorioOcorrencia.instance().alterarOcorrenciaPorColuna(Constantes.ID_OCORRENCIA, RepositorioOcorrencia.COL_DESCRICAO, etTitulo.getText().toString());
		}
		
	}
		

	/**
	 * Same rule as salvarTitulo, applied to the location details column.
	 */
	public void salvarDetalhesLocal() {
		
		if (etDetalhesLocal.getText() != null && !("".equals(etDetalhesLocal.getText().toString()))) {
			RepositorioOcorrencia.instance().alterarOcorrenciaPorColuna(Constantes.ID_OCORRENCIA, RepositorioOcorrencia.COL_DETALHESLOCAL, etDetalhesLocal.getText().toString());
		}
		
	}
		
	/**
	 * The parent fragment must be an Ocorrencia for the cast to succeed. Dismissing the dialog
	 * re-reads the count, so the button label matches the repository.
	 */
	void showDialogVerFotos() {
		Dialog dialog = new Dialog(rootView.getContext());
		DialogImagem.ajustarDialog(Constantes.ID_OCORRENCIA, dialog, ((Ocorrencia) this.getParentFragment()));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				atualizarQtdFotos();
			}
		});
		dialog.show();
	}
	
	/**
	 * Cannot be cancelled by back or an outside touch; only OK closes it.
	 */
	void showDialogSemPermissao() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
        .setMessage("Você precisa dar permissão ao aplicativo para conseguir tirar fotos.")
        .setCancelable(false)
        .setPositiveButton("OK",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Rotates around the origin and lets createBitmap compute the bounding size, with filtering
	 * on; a 90-degree turn of an 800x600 bitmap yields 600x800.
	 */
	public static Bitmap rotateImage(Bitmap source, float angle) {
	    Matrix matrix = new Matrix();
	    matrix.postRotate(angle);
	    return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
	
	/**
	 * Shows the dialog through the fragment manager under the tag "dialog".
	 */
	void showDialogVersaoGratuita() {
		VersaoGratuitaDialogFragment newFragment = VersaoGratuitaDialogFragment.newInstance();
		
		newFragment.show(getFragmentManager(), "dialog");
	}
	
	/**
	 * Both buttons only dismiss the dialog; neither choice takes any other action.
	 */
	public static class VersaoGratuitaDialogFragment extends DialogFragment {

		public static VersaoGratuitaDialogFragment newInstance() {
			VersaoGratuitaDialogFragment dialogFragment = new VersaoGratuitaDialogFragment();
			return dialogFragment;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			return new AlertDialog.Builder(getActivity())
			.setTitle("Versão Gratuita")
			.setMessage("Na versão gratuita só é possível incluir uma foto/imagem. Para incluir outras, compre a assinatura do MobNR e aproveita todos os recursos da versão paga.")
			.setPositiveButton("Comprar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dismiss();
				}
			})
			.setNegativeButton("Agora não", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dismiss();
				}
			})
			.create();
		}
	}
	
}
