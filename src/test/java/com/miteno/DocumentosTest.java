/*
 * JUnit 4 tests for Documentos, where each test builds input files in a per-test temporary folder,
 * calls one Documentos method, then checks the files written and the messages printed. Before each
 * test, System.out and System.err are pointed at one shared buffer, and they are restored
 * afterwards, so imprimio can assert on messages. PDF inputs are built with PDFBox, one page per
 * string, and read back as whitespace-split text so the page order can be compared.
 */
package com.miteno;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DocumentosTest {
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();
	private final Documentos documentos = new Documentos();
	private final ByteArrayOutputStream salida = new ByteArrayOutputStream();
	private PrintStream out, err;

	@Before
	public void capturarSalida() {
		out = System.out;
		err = System.err;
		// Autoflush is on so that printed lines reach salida before imprimio reads it.
		PrintStream captura = new PrintStream(salida, true);
		System.setOut(captura);
		System.setErr(captura);
	}

	@After
	public void restaurarSalida() {
		System.setOut(out);
		System.setErr(err);
	}

	/**
	 * Each string becomes one LETTER page with the text at (50, 700) in Helvetica 12.
	 */
	private File crearPDF(String nombre, String... textos) throws IOException {
		File archivo = new File(carpeta.getRoot(), nombre);
		try (PDDocument doc = new PDDocument()) {
			for (String texto : textos) {
				PDPage pagina = new PDPage(PDRectangle.LETTER);
				doc.addPage(pagina);
				try (PDPageContentStream contenido = new PDPageContentStream(doc, pagina)) {
					contenido.beginText();
					contenido.setFont(PDType1Font.HELVETICA, 12);
					contenido.newLineAtOffset(50, 700);
					contenido.showText(texto);
					contenido.endText();
				}
			}
			doc.save(archivo);
		}
		return archivo;
	}

	private File archivo(String nombre, String texto) throws IOException {
		File archivo = new File(carpeta.getRoot(), nombre);
		Files.write(archivo.toPath(), texto.getBytes());
		return archivo;
	}

	private String leer(File archivo) throws IOException {
		return new String(Files.readAllBytes(archivo.toPath()));
	}

	private void imprimio(String texto) {
		// Searches everything printed so far in the test as a substring, so the order and count of
		// messages are not checked.
		assertTrue(salida.toString().contains(texto));
	}

	private String[] textos(File archivo) throws IOException {
		try (PDDocument doc = PDDocument.load(archivo)) {
			// Works only because the test texts contain no spaces; for example, pages "uno-a" and
			// "uno-b" give ["uno-a", "uno-b"].
			return new PDFTextStripper().getText(doc).trim().split("\\s+");
		}
	}

	@Test
	public void combinarPDFSinReemplazar() throws IOException {
		File pdf1 = crearPDF("PDF1.pdf", "uno-a", "uno-b");
		File pdf2 = crearPDF("PDF2.pdf", "dos-a");
		// The last path is the destination and also appears as an input; the expected result is
		// pdf1's two pages followed by pdf2's original page, three in all.
		documentos.combinarPDF(new String[] {pdf1.getPath(), pdf2.getPath(), pdf2.getPath()}, false);
		assertArrayEquals(new String[] {"uno-a", "uno-b", "dos-a"}, textos(pdf2));

		File nuevo = new File(carpeta.getRoot(), "nuevo.pdf");
		// With the flag false and only two paths, the test expects the "Debe agregar 3 documentos"
		// message and no output file.
		documentos.combinarPDF(new String[] {pdf1.getPath(), nuevo.getPath()}, false);
		imprimio("Debe agregar 3 documentos");
		assertFalse(nuevo.exists());
	}

	@Test
	public void combinarPDFReemplazando() throws IOException {
		File pdf1 = crearPDF("PDF1.pdf", "uno-a", "uno-b");
		File pdf2 = crearPDF("PDF2.pdf", "dos-a");
		// With the flag true, the last path is both input and output, so two paths are enough.
		documentos.combinarPDF(new String[] {pdf1.getPath(), pdf2.getPath()}, true);
		assertArrayEquals(new String[] {"uno-a", "uno-b", "dos-a"}, textos(pdf2));

		// A single path is expected to be refused with a message, leaving pdf1 unchanged.
		documentos.combinarPDF(new String[] {pdf1.getPath()}, true);
		imprimio("Debe agregar 2 documentos");
		assertArrayEquals(new String[] {"uno-a", "uno-b"}, textos(pdf1));
	}

	@Test
	public void ajustarA4PDF() throws IOException {
		File pdf = crearPDF("carta.pdf", "uno", "dos");
		try (PDDocument doc = PDDocument.load(pdf)) {
			// Resources and a 90 rotation are placed on the page-tree root and removed from each
			// page, so pages only inherit them; the checks below require that ajustarA4PDF keeps
			// these inherited attributes.
			doc.getPages().getCOSObject().setItem(COSName.RESOURCES, doc.getPage(0).getResources());
			doc.getPages().getCOSObject().setInt(COSName.ROTATE, 90);
			for (PDPage pagina : doc.getPages()) {
				pagina.getCOSObject().removeItem(COSName.RESOURCES);
			}
			doc.save(pdf);
		}
		documentos.ajustarA4PDF(pdf.getPath());
		// Linux lists every open file in /proc/self/fd: none may stay open on the PDF.
		for (File abierto : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(pdf.getCanonicalPath(), abierto.getCanonicalPath());
		}
		try (PDDocument doc = PDDocument.load(pdf)) {
			assertEquals(2, doc.getNumberOfPages());
			for (PDPage pagina : doc.getPages()) {
				assertEquals(PDRectangle.A4.toString(), pagina.getMediaBox().toString());
				assertEquals(90, pagina.getRotation());
				assertNotNull(pagina.getResources());
			}
		}
		assertArrayEquals(new String[] {"uno", "dos"}, textos(pdf));

		File faltante = new File(carpeta.getRoot(), "faltante.pdf");
		// A missing input is expected to print a message containing its path rather than throw.
		documentos.ajustarA4PDF(faltante.getPath());
		imprimio(faltante.getPath());
	}

	@Test
	public void copiarArchivoJ7() throws IOException {
		File origen = archivo("origen.txt", "hola");
		// A fixed modification time lets the check below confirm that the copy preserves it.
		FileTime fecha = FileTime.fromMillis(1000000000000L);
		Files.setLastModifiedTime(origen.toPath(), fecha);
		File destino = archivo("destino.txt", "otro contenido");
		documentos.copiarArchivoJ7(origen.getPath(), destino.getPath());
		assertEquals("hola", leer(destino));
		assertEquals(fecha, Files.getLastModifiedTime(destino.toPath()));

		File faltante = new File(carpeta.getRoot(), "faltante.txt");
		documentos.copiarArchivoJ7(faltante.getPath(), destino.getPath());
		imprimio(faltante.getPath());
	}

	@Test
	public void copiarArchivo() throws Exception {
		File origen = archivo("origen.txt", "hola");
		File largo = archivo("largo.txt", "un contenido mas largo");
		// The destination is longer than the source, so this checks that the copy replaces the old
		// content completely and leaves no leftover bytes.
		documentos.copiarArchivo(origen.getPath(), largo.getPath());
		assertEquals("hola", leer(largo));
		File nuevo = new File(carpeta.getRoot(), "nuevo.txt");
		documentos.copiarArchivo(origen.getPath(), nuevo.getPath());
		assertEquals("hola", leer(nuevo));

		// Empty paths are expected to print messages, whereas a missing source below must throw
		// FileNotFoundException.
		documentos.copiarArchivo("", nuevo.getPath());
		documentos.copiarArchivo(origen.getPath(), "");
		imprimio("Debe ingresar una ruta de origen");
		imprimio("Debe ingresar una ruta de destino");
		File faltante = new File(carpeta.getRoot(), "faltante.txt");
		assertThrows(FileNotFoundException.class, () -> documentos.copiarArchivo(faltante.getPath(), nuevo.getPath()));
	}
}
