/*
 * Calls combinarPDF once to merge two fixed PDFs into the second of them.
 */
package com.miteno;

public class Principal {

	public static void main(String[] args) {
		//Juntar PDF
		Documentos combinar = new Documentos();
		String[] docs = new String[3];
		docs[0] = "D:\\PDF1.pdf";
		docs[1] = "D:\\PDF2.pdf";
		// The output path repeats docs[1], so PDF2 is both an input and the merge target.
		docs[2] = "D:\\PDF2.pdf";
		String origen = "D:\\PDF1.pdf";
		String destino = "D:\\PDF2.pdf";
		try {
			combinar.combinarPDF(docs, false);
		} 
		catch (Exception e1) {
			e1.printStackTrace();
		}
	}

}
