/*
 * Shows the images stored for one occurrence in a dialog, one at a time, with forward, back and
 * delete buttons. ajustarDialog binds the layout's views to static fields, wires the buttons and
 * shows the first image. Each navigation click moves the shared index and calls recarregarTela,
 * which reloads the image ID list and sets the buttons before mostrarImagem decodes the current
 * image. The delete button only calls the fragment's excluirImagemDialog, while excluirImagem does
 * the removal at the current index. All state is static, so ajustarDialog must run before the
 * other methods.
 */
package mob10.mobnr.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mob10.mobnr.Ocorrencia;
import mob10.mobnr.R;
import mob10.mobnr.bd.RepositorioOcorrenciaImagem;

public class DialogImagem {

    /**
     * Zero-based position of the shown image in idsFotos; set to 0 by ajustarDialog and moved by
     * the buttons and by excluirImagem.
     */
    private static Integer indexFotoAtual;
    /**
     * Image IDs of the occurrence, fetched again on every recarregarTela so the list reflects
     * deletions.
     */
    private static List<Integer> idsFotos;
    private static Button bAvancar, bVoltar, bExcluir;
    private static TextView tvQuantidadeFotos, tvSemFotos;
    private static ImageView ivImagem;


    public static void ajustarDialog(final int idOcorrencia, Dialog dialog, final Ocorrencia fragment) {

        /* Referencia todos os elementos do layout */
        dialog.setTitle("Visualizar imagens");
        // The content view must be set before the findViewById calls below, or they would not find
        // the layout's views.
        dialog.setContentView(R.layout.dialog_imagem);

        bAvancar = (Button) dialog.findViewById(R.id.bAvancar_dialog_imagem);
        bVoltar = (Button) dialog.findViewById(R.id.bVoltar_dialog_imagem);
        bExcluir = (Button) dialog.findViewById(R.id.bExcluir_dialog_imagem);
        tvQuantidadeFotos = (TextView) dialog.findViewById(R.id.tvQuantidadeFotos_dialog_imagem);
        tvSemFotos = (TextView) dialog.findViewById(R.id.tvSemFotos_dialog_imagem);
        ivImagem = (ImageView) dialog.findViewById(R.id.ivImagem_dialog_imagem);

        /* Atribui os eventos de click dos botões */
        bAvancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward is hidden on the last image, so through the buttons the index stays
                // inside the list.
                indexFotoAtual += 1;
                recarregarTela(idOcorrencia);
            }
        });
        bVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexFotoAtual -= 1;
                recarregarTela(idOcorrencia);
            }
        });
        bExcluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.excluirImagemDialog();
            }
        });

        /* Define a primeira imagem */
        indexFotoAtual = 0;
        // The index is reset before the first reload, so a reopened dialog starts at the first
        // image rather than the last position.
        recarregarTela(idOcorrencia);
    }


    public static void excluirImagem(int idOcorrencia) {
        // Uses the ID at the current index in the list loaded by the last reload.
        RepositorioOcorrenciaImagem.instance().excluirImagem(idsFotos.get(indexFotoAtual));
        // Steps back when the deleted image was the last one: with 3 images at index 2 the index
        // becomes 1, the last of the 2 left. From a middle position the index stays and now points
        // at the following image. With a single image it drops to -1, but the reload then finds an
        // empty list and does not read it.
        if (indexFotoAtual >= idsFotos.size()-1) {
            indexFotoAtual -= 1;
        }
        recarregarTela(idOcorrencia);
    }


    private static void recarregarTela(int idOcorrencia) {

        /* --- Reseta todos os botões (controlando posteriormente a visibilidade e a habilitação) */
        bAvancar.setEnabled(true);
        bVoltar.setEnabled(true);
        bExcluir.setEnabled(true);

        /* Busca os IDs de todas as imagens para então selecionar uma de cada vez */
        idsFotos = RepositorioOcorrenciaImagem.instance().retornarIdsImagens(idOcorrencia);

        if (idsFotos.size() == 0) {

            /* Não há fotos para essa ocorrência */
            bAvancar.setEnabled(false);
            bAvancar.setVisibility(View.INVISIBLE);
            bVoltar.setEnabled(false);
            bVoltar.setVisibility(View.INVISIBLE);
            bExcluir.setEnabled(false);
            bExcluir.setVisibility(View.INVISIBLE);
            ivImagem.setImageBitmap(null);
            ivImagem.setVisibility(View.INVISIBLE);
            tvQuantidadeFotos.setVisibility(View.INVISIBLE);
            tvSemFotos.setVisibility(View.VISIBLE);

        } else {

            tvSemFotos.setVisibility(View.INVISIBLE);
            tvQuantidadeFotos.setVisibility(View.VISIBLE);
            // The int addition runs before the string concatenation, so index 0 of 3 reads "1 de
            // 3".
            tvQuantidadeFotos.setText(indexFotoAtual + 1 + " de " + idsFotos.size());

            /* --- Se houver somente uma imagem esconde os botões de navegação */
            if (idsFotos.size() == 1) {
                bAvancar.setVisibility(View.INVISIBLE);
                bVoltar.setVisibility(View.INVISIBLE);

            } else {

                /* --- Se houver mais de uma imagem verifica se já chegou no fim da lista de fotos */
                if (indexFotoAtual >= idsFotos.size()-1) {
                    bAvancar.setVisibility(View.INVISIBLE);
                    bVoltar.setVisibility(View.VISIBLE);

                } else if (indexFotoAtual <= 0) {
                    bAvancar.setVisibility(View.VISIBLE);
                    bVoltar.setVisibility(View.INVISIBLE);

                } else {
                    bAvancar.setVisibility(View.VISIBLE);
                    bVoltar.setVisibility(View.VISIBLE);
                }
            }

            /* Recarrega a imagem */
            mostrarImagem();
        }
    }


    private static void mostrarImagem () {

        // When the repository returns null, the ImageView keeps whatever bitmap it showed before.
        byte[] blobArquivo = RepositorioOcorrenciaImagem.instance().retornarImagem(idsFotos.get(indexFotoAtual));
        if (blobArquivo != null) {
            // decodeByteArray returns null for bytes it cannot decode, which then clears the view.
            Bitmap bmp = BitmapFactory.decodeByteArray(blobArquivo, 0, blobArquivo.length);
            try {
                ivImagem.setImageBitmap(bmp);
            } catch (Throwable e) {
            }
        }
    }

}
