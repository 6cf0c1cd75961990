/*
 * Merges, resizes and copies files on disk. combinarPDF passes a path list to the PDFBox merger,
 * and ajustarA4PDF rewrites every page of one PDF onto an A4 media box, saving under the same
 * path. The two copy methods each duplicate one file to another path. The methods share no state,
 * so they can be called in any order, and all but copiarArchivo report failures by printing stack
 * traces instead of throwing.
 */
package com.miteno;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class Documentos {
	/**
	 * Combina los PDF de docs; el último elemento es el archivo de salida.
	 * @param docs rutas de entrada seguidas de la ruta de salida
	 * @param reemplazar si es true, el archivo de salida también se usa como entrada
	 */
	public void combinarPDF(String[] docs, boolean reemplazar){
		// With reemplazar, one input plus the output is enough because the output is also read.
		// Without it, two inputs are needed. A one-element array with reemplazar false fails both
		// tests, but only the second message prints.
		if(docs.length < 2 && reemplazar){
			System.out.println("Debe agregar 2 documentos uno de entrada y uno de salida como minimo");
			return;
		}
		else if(docs.length < 3 && !reemplazar) {
			System.out.println("Debe agregar 3 documentos dos de entrada y uno de salida como minimo");
			return;
		}
        PDFMergerUtility ut = new PDFMergerUtility();
        try {
        	int documentos = docs.length;
        	for(int i=0; i < documentos; i++) {
        		// The last path always becomes the destination. With reemplazar it is also added
        		// as the final source, so its existing pages come after the others. For example,
        		// {a, b, c} with true writes a, b, c into c, while false writes a, b into c.
        		if (i == docs.length-1) {
        			if(reemplazar) {
        				ut.addSource(docs[i]);
        			}
        			ut.setDestinationFileName(docs[i]);
        		}
        		else {
        			ut.addSource(docs[i]); 
        		}
        	}           
            ut.mergeDocuments(null);
        } catch (Exception e) {
           e.printStackTrace();   
        }
	}
	
	public void ajustarA4PDF(String documento){
        PDDocument pdDocument = null;
        PDDocument oDocument = null;
        PDPageTree paginas;
		try {
			pdDocument = new PDDocument();
			oDocument = PDDocument.load(new File(documento));
			paginas = oDocument.getPages();
			for (PDPage pdPage : paginas) {
			    // Only the media box changes, so page content keeps its coordinates and is not
			    // scaled to fit A4.
			    pdPage.setMediaBox(PDRectangle.A4);
			    // The new page tree has no attributes to inherit: keep the old tree's on the page.
			    pdPage.setResources(pdPage.getResources());
			    pdPage.setRotation(pdPage.getRotation());
			    pdDocument.addPage(pdPage);
			}
			pdDocument.save(documento);
			pdDocument.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The pages belong to oDocument, so it is closed only after the save.
			IOUtils.closeQuietly(pdDocument);
			IOUtils.closeQuietly(oDocument);
		}
	}
	
	public void copiarArchivoJ7(String origen, String destino) {
		Path FROM = Paths.get(origen);
		Path TO = Paths.get(destino);			 
		// REPLACE_EXISTING overwrites destino instead of failing, and COPY_ATTRIBUTES carries file
		// attributes such as timestamps over to the copy.
		CopyOption[] options = new CopyOption[]{
			StandardCopyOption.REPLACE_EXISTING,
			StandardCopyOption.COPY_ATTRIBUTES
		}; 
		try {
			Files.copy(FROM, TO, options);
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void copiarArchivo(String origenRuta, String destinoRuta) throws Exception{
		if(origenRuta.length() <= 0) {
			System.out.println("Debe ingresar una ruta de origen");
			return;
		}
		if(destinoRuta.length() <= 0){
			System.out.println("Debe ingresar una ruta de destino");
			return;
		}
		File sourceFile = new File(origenRuta);
		File destFile = new File(destinoRuta);
		if(!destFile.exists()) {
			destFile.createNewFile();
		}
		FileChannel  origen = null;
		FileChannel destino = null;
		try {
			origen = new FileInputStream(sourceFile).getChannel();
			destino = new FileOutputStream(destFile).getChannel();
			long count = 0;
			// transferFrom may move fewer bytes than asked, so the loop repeats from the running
			// count until size bytes are written. An empty source gives size 0, and the loop ends
			// after one call.
			long size = origen.size();              
			while((count += destino.transferFrom(origen, count, size-count))<size);
		}
		finally {
			// Each channel is closed only if it was opened, so a failure opening the source still
			// leaves destino null here.
			if(origen != null) {
				origen.close();
			}
			if(destino != null) {
				destino.close();
			}
		}
	}
	
}
