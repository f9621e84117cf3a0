/*
 * Builds a PDF report of occurrence records with iText and writes it to the path given at
 * construction. It lays out a centred logo and title, then handles each cursor row in turn: a
 * location heading, a four-column detail table and the row's photos in tables of up to three per
 * row. It ends with a date and signature block. For each row it looks up the location, norm
 * references, fines and photos through the repository singletons. Each row's fine range is the sum
 * over all its norms for the location's staff count. Everything happens in the one gerarRelatorio
 * call, which closes every cursor it opens or is given.
 */
package mob10.mobnr;

import android.database.Cursor;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import mob10.mobnr.bd.RepositorioLocal;
import mob10.mobnr.bd.RepositorioMulta;
import mob10.mobnr.bd.RepositorioOcorrenciaImagem;
import mob10.mobnr.bd.RepositorioOcorrenciaNorma;
import mob10.mobnr.util.Constantes;
import mob10.mobnr.util.DataUtil;
import mob10.mobnr.util.EnumStatusOcorrencia;

public class GeradorRelatorio  {

    /**
     * Fonts shared by every instance and built once when the class loads; the bold ones are used
     * for the title and location headings.
     */
    private static Font fontbold12 = FontFactory.getFont("Verdana", 12,  Font.BOLD);
    private static Font font12 = FontFactory.getFont("Verdana", 12,  Font.NORMAL);
    private static Font fontbold14 = FontFactory.getFont("Verdana", 14,  Font.BOLD);
    private static Font font14 = FontFactory.getFont("Verdana", 14,  Font.NORMAL);

    /**
     * Handed to File as is; only Constantes.DIRETORIO_RELATORIOS is created beforehand, so the
     * file's parent directory must otherwise exist already.
     */
    private String nomeArquivo;

    public GeradorRelatorio(String nomeArquivo) {
        this.nomeArquivo = nomeArquivo;
    }


    /**
     * Expects cursor columns 0 id (numeric text), 1 local id, 2 description, 3 date as "yyyy-MM-dd
     * HH:mm:ss", 4 local details and 5 status. stream holds the logo image bytes. Errors are
     * printed and not rethrown, and the cursor is closed at the end, after an error too.
     */
    public void gerarRelatorio(Cursor cursor, ByteArrayOutputStream stream)  {

        // Declared outside the try so the finally block can still close it after a failure.
        Document document= new Document();
        try {

            // mkdirs also creates any missing parent folders of the report directory.
            File f = new File(Constantes.DIRETORIO_RELATORIOS);
            if (!f.exists())
                f.mkdirs();

            File file = new File(nomeArquivo);
            // Failures while creating or opening the file are only printed here, and the method
            // carries on with the steps below.
            try {
                // createNewFile only makes sure the file exists; a file of the same name is written
                // over.
                file.createNewFile();
                // The writer must be attached before open() so that the pages go to the file
                // stream.
                PdfWriter.getInstance(document, new FileOutputStream(file));
                document.open();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


                // The logo comes from the bytes in stream; scaleToFit keeps its aspect ratio
                // within 50 by 50 points.
                Image img = Image.getInstance(stream.toByteArray());
                img.scaleToFit(50,50);
                img.setAlignment(Element.ALIGN_CENTER);
                document.add(img);

                document.add( new Paragraph( ""));

                Paragraph pTitulo = new Paragraph("Relatório de Não Conformidades", fontbold14);
                pTitulo.setAlignment(Element.ALIGN_CENTER);
                document.add(pTitulo);

            // With a null cursor the PDF still gets the logo, title and signature block.
            if((cursor != null) ) {

                // Starts at 0 so that the first row prints its location heading, unless its
                // location id is itself 0.
                int local_anterior = 0;

                while (cursor.moveToNext()) {
                    document.add(new Paragraph(" "));

                    int local = cursor.getInt(1);
                    String localNome = "-";
                    String localEndereco = "-";
                    String localQtdFunc = "-";
                    int qtdFunc = 0;

                    // Location columns: 1 is the name, 2 to 5 are address parts joined with ", ",
                    // and 6 is the staff count. The staff count is read as text for display and as
                    // an int for the fine lookup. When no row is found, "-" and 0 remain.
                    Cursor locCursor = RepositorioLocal.instance().consultarLocal(local);
                    if ((locCursor != null) && (locCursor.moveToNext())) {
                        localNome = locCursor.getString(1);
                        localEndereco = locCursor.getString(2) + ", " + locCursor.getString(3) + ", " + locCursor.getString(4) + ", " + locCursor.getString(5);
                        localQtdFunc = locCursor.getString(6);
                        qtdFunc = locCursor.getInt(6);
                    }
                    if (locCursor != null)
                        locCursor.close();

                    // A heading appears only when the location differs from the previous row's, so
                    // the cursor's order decides the grouping: location ids 3, 3, 5, 3 give
                    // headings before rows 1, 3 and 4.
                    if(local != local_anterior) {
                        Paragraph pLocal = new Paragraph("Local: " + localNome, fontbold12);
                        document.add(pLocal);

                        Paragraph pEndereco = new Paragraph("Endereço: " + localEndereco, font12);
                        document.add(pEndereco);

                        Paragraph pFunc = new Paragraph("Qtd. Funcionários: " + localQtdFunc, font12);
                        document.add(pFunc);

                        Paragraph p = new Paragraph(" ");
                        document.add(p);
                    }

                    String descricao = cursor.getString(2);
                    // Null and empty descriptions both show the placeholder.
                    if((descricao == null) || (descricao.equals(""))) {
                        descricao = "[SEM TEXTO]";
                    }

                    String dataStr = cursor.getString(3);
                    String data;
                    // A stored date is reparsed from the database pattern and shown as dd/MM/yyyy;
                    // a missing date shows the day the report is made instead.
                    if((dataStr != null) && (!"".equals(dataStr))) {
                        data = DataUtil.formataData(DataUtil.transformaDate(dataStr, "yyyy-MM-dd HH:mm:ss"), "dd/MM/yyyy");
                    } else {
                        data = DataUtil.formataData(new Date(), "dd/MM/yyyy");
                    }

                    String localDetalhes = cursor.getString(4);
                    int status = cursor.getInt(5);

                    // Column 0 must parse as an integer; a non-numeric id throws
                    // NumberFormatException, which ends the whole report in the outer catch, with
                    // the document and cursor still closed in finally.
                    Integer idOco = Integer.parseInt(cursor.getString(0));

                    Cursor norCursor = RepositorioOcorrenciaNorma.instance().retornarNormas(idOco);
                    String normas = "";

                    // Totals start at zero with scale 2, the same scale bigDecimal gives every
                    // fine it adds.
                    BigDecimal multaMinimo = bigDecimal("0");
                    BigDecimal multaMaximo = bigDecimal("0");

                    if((norCursor != null)) {
                        // Norm column 1 is the item reference (column 2, texto, is never written).
                        // References are joined one per line, with no leading newline before the first.
                        while (norCursor.moveToNext()) {
                            if(!normas.equals(""))
                                normas += "\n";

                            normas += norCursor.getString(1);

                            String normReferenciaNorma = norCursor.getString(1);

                            // Fines are looked up only with a positive staff count and a non-empty
                            // reference, and only the first fine row per norm counts: column 0
                            // adds to the minimum and column 1 to the maximum. For example, norms
                            // with 100.00 to 300.00 and 50.00 to 80.00 total 150.00 to 380.00.
                            if((qtdFunc > 0) && (normReferenciaNorma != null) && (!"".equals(normReferenciaNorma))) {
                                Cursor multCursor = RepositorioMulta.instance().consultaMultaItem(normReferenciaNorma, qtdFunc);
                                if(multCursor != null) {
                                    if (multCursor.moveToFirst()) {
                                        BigDecimal mulMin = bigDecimal(multCursor.getString(0));
                                        BigDecimal mulMax = bigDecimal(multCursor.getString(1));

                                        multaMinimo = multaMinimo.add(mulMin);
                                        multaMaximo = multaMaximo.add(mulMax);

                                    }
                                    multCursor.close();
                                }
                            }
                        }
                        norCursor.close();
                    }

                    // The four-column layout is built from grey label cells each followed by its
                    // value. Description and norms span three columns so each fills a row.
                    // Location details with fine, and status with date, share a row two pairs at a
                    // time. The Fotos label spans the last row. setKeepTogether asks iText to
                    // avoid splitting the table across pages.
                    PdfPTable table = new PdfPTable(4);
                    table.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table.setKeepTogether(true);

                    PdfPCell c1 = new PdfPCell();
                    c1.setPhrase(new Phrase("Descrição"));
                    c1.setHorizontalAlignment(Element.ALIGN_LEFT);
                    c1.setBackgroundColor(new BaseColor(216, 216, 216));
                    c1.setBorderColor(new BaseColor(200, 200, 200));
                    table.addCell(c1);

                    PdfPCell c2 = new PdfPCell();
                    c2.setPhrase(new Phrase(descricao));
                    c2.setHorizontalAlignment(Element.ALIGN_LEFT);
                    c2.setColspan(3);
                    c2.setBackgroundColor(new BaseColor(239, 239, 239));
                    c2.setBorderColor(new BaseColor(200, 200, 200));
                    table.addCell(c2);

                    PdfPCell c3 = new PdfPCell();
                    c3.setPhrase(new Phrase("Detalhes do Local"));
                    c3.setHorizontalAlignment(Element.ALIGN_LEFT);
                    c3.setBackgroundColor(new BaseColor(216, 216, 216));
                    c3.setBorderColor(new BaseColor(200, 200, 200));
                    table.addCell(c3);

                    PdfPCell c4 = new PdfPCell();
                    c4.setPhrase(new Phrase(localDetalhes));
                    c4.setHorizontalAlignment(Element.ALIGN_LEFT);
                    c4.setBorderColor(new BaseColor(200, 200, 200));
                    table.addCell(c4);

                    PdfPCell c5 = new PdfPCell();
                    c5.setPhrase(new Phrase("Cálculo da Multa"));
                    c5.setHorizontalAlignment(Element.ALIGN_LEFT);
                    c5.setBackgroundColor(new BaseColor(216, 216, 216));
                    c5.setBorderColor(new BaseColor(200, 200, 200));
                    table.addCell(c5);

                    PdfPCell c6 = new PdfPCell();
                    // A zero maximum shows "-". formataValor already writes the "R$ " symbol.
                    if(Constantes.PLANO_ATUAL == 1) {
                        if((multaMaximo.doubleValue() == 0) || (multaMaximo.doubleValue() == 0)) {
                            c6.setPhrase(new Phrase("-"));
                        } else {
                            // With the totals 150.00 and 380.00 this reads "De R$ 150,00 até R$
                            // 380,00".
                            c6.setPhrase(new Phrase("De " + formataValor(multaMinimo) + " até " + formataValor(multaMaximo)));
                        }
                    } else {
                        if((multaMaximo.doubleValue() == 0) || (multaMaximo.doubleValue() == 0)) {
                            c6.setPhrase(new Phrase("-"));
                        } else {
                            c6.setPhrase(new Phrase("De " + formataValor(multaMinimo) + " até " + formataValor(multaMaximo)));
                        }
                    }
                    c6.setHorizontalAlignment(Element.ALIGN_LEFT);
                    c6.setBorderColor(new BaseColor(200, 200, 200));
                    table.addCell(c6);

                    PdfPCell c7 = new PdfPCell();
                    c7.setPhrase(new Phrase("Normas"));
                    c7.setHorizontalAlignment(Element.ALIGN_LEFT);
                    c7.setBackgroundColor(new BaseColor(216, 216, 216));
                    c7.setBorderColor(new BaseColor(200, 200, 200));
                    table.addCell(c7);

                    PdfPCell c8 = new PdfPCell();
                    c8.setPhrase(new Phrase(normas));
                    c8.setHorizontalAlignment(Element.ALIGN_LEFT);
                    c8.setColspan(3);
                    c8.setBorderColor(new BaseColor(200, 200, 200));
                    table.addCell(c8);

                    PdfPCell c9 = new PdfPCell();
                    c9.setPhrase(new Phrase("Situação"));
                    c9.setHorizontalAlignment(Element.ALIGN_LEFT);
                    c9.setBackgroundColor(new BaseColor(216, 216, 216));
                    c9.setBorderColor(new BaseColor(200, 200, 200));
                    table.addCell(c9);

                    PdfPCell c10 = new PdfPCell();
                    // The numeric status column is turned into display text by
                    // EnumStatusOcorrencia.
                    c10.setPhrase(new Phrase(EnumStatusOcorrencia.getDescricao(status)));
                    c10.setHorizontalAlignment(Element.ALIGN_LEFT);
                    c10.setBorderColor(new BaseColor(200, 200, 200));
                    table.addCell(c10);

                    PdfPCell c11 = new PdfPCell();
                    c11.setPhrase(new Phrase("Data do Registro"));
                    c11.setHorizontalAlignment(Element.ALIGN_LEFT);
                    c11.setBackgroundColor(new BaseColor(216, 216, 216));
                    c11.setBorderColor(new BaseColor(200, 200, 200));
                    table.addCell(c11);

                    PdfPCell c12 = new PdfPCell();
                    c12.setPhrase(new Phrase(data));
                    c12.setHorizontalAlignment(Element.ALIGN_LEFT);
                    c12.setBorderColor(new BaseColor(200, 200, 200));
                    table.addCell(c12);

                    PdfPCell c13 = new PdfPCell();
                    c13.setPhrase(new Phrase("Fotos"));
                    c13.setHorizontalAlignment(Element.ALIGN_LEFT);
                    c13.setBackgroundColor(new BaseColor(216, 216, 216));
                    c13.setBorderColor(new BaseColor(200, 200, 200));
                    c13.setColspan(4);
                    table.addCell(c13);

                    // Each list item is cast to byte[] image data. With photos, the table goes out
                    // as is, ending with the Fotos label row, and the pictures follow as separate
                    // tables. Without photos, a full-width "no photos" row is appended first.
                    List fotos = RepositorioOcorrenciaImagem.instance().retornarImagens(idOco);
                    if((fotos != null) && (!fotos.isEmpty())) {

                        document.add(table);

                        PdfPTable tFotos = null;
                        int loop = 0;
                        for (Iterator iterator = fotos.iterator(); iterator.hasNext(); ) {
                            byte[] fotoNr = (byte[]) iterator.next();

                            // fotos em linhas de ate 3 colunas
                            if((loop == 0) || ((loop % 3) == 0)) {
                                if(tFotos != null) {
                                    document.add(tFotos);
                                }

                                // The row width is three, or the number of photos left when fewer
                                // remain, so the last row has no empty cells: 5 photos give a
                                // 3-column table and then a 2-column one.
                                if((fotos.size() - loop) >= 3) {
                                    tFotos = new PdfPTable(3);
                                } else {
                                    tFotos = new PdfPTable(fotos.size() - loop);
                                }

                                tFotos.setHorizontalAlignment(Element.ALIGN_CENTER);

                            }

                            // Each photo fits within 120 by 120 points; passing false to PdfPCell
                            // keeps that size instead of stretching the image to the cell.
                            Image foto = Image.getInstance(fotoNr);
                            foto.scaleToFit(120,120);

                            PdfPCell tFotos1 = new PdfPCell(foto, false);
                            tFotos1.setBorderColor(new BaseColor(200, 200, 200));
                            tFotos1.setHorizontalAlignment(Element.ALIGN_CENTER);
                            tFotos1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                            tFotos.addCell(tFotos1);

                            loop++;
                        }
                        // The loop adds a table only when the next one starts, so the final table
                        // is added here.
                        document.add(tFotos);

                    } else {
                        PdfPCell nofoto = new PdfPCell();
                        nofoto.setPhrase(new Phrase("Sem registro de fotos."));
                        nofoto.setHorizontalAlignment(Element.ALIGN_LEFT);
                        nofoto.setBorderColor(new BaseColor(200, 200, 200));
                        nofoto.setColspan(4);
                        table.addCell(nofoto);
                        document.add(table);
                    }

                    // Remembered so the next row can tell whether its location changed.
                    local_anterior = local;
                }

            }

            // The signature block follows all rows: three blank lines, the report date, a blank
            // line, a signature line and its caption.
            Paragraph pLineBreak = new Paragraph(" ");
            document.add(pLineBreak);

            Paragraph pLineBreak2 = new Paragraph(" ");
            document.add(pLineBreak2);

            Paragraph pLineBreak3 = new Paragraph(" ");
            document.add(pLineBreak3);

            Paragraph pData = new Paragraph("Data: " + DataUtil.formataData(new Date(), "dd/MM/yyyy"));
            document.add(pData);

            Paragraph pLineBreak4 = new Paragraph(" ");
            document.add(pLineBreak4);

            Paragraph pLinha = new Paragraph("___________________________________________________");
            document.add(pLinha);

            Paragraph pTexto = new Paragraph("Assinatura do responsável");
            document.add(pTexto);

            // Closing writes the PDF out; the later isOpen check in finally then sees the document
            // closed and does not close it again.
            document.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closes the document with its file after an error, and the cursor in every case.
            try {
                if (document.isOpen())
                    document.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Truncates toward zero to two decimals ("12.349" gives 12.34, "-1.239" gives -1.23). Null or
     * empty input returns null, and non-numeric text throws NumberFormatException.
     */
    private static BigDecimal bigDecimal (String string) {
        if (string != null && string.length() > 0) {
            BigDecimal value = new BigDecimal(string);
            return value.setScale(2, BigDecimal.ROUND_DOWN);
        }
        return null;
    }


    /**
     * Uses the Brazilian real's currency format, including its symbol, whatever the device's locale.
     */
    private static String formataValor(BigDecimal valor) {
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
        return format.format(valor);
    }
}
