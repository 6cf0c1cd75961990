package com.miteno;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;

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
		PrintStream captura = new PrintStream(salida, true);
		System.setOut(captura);
		System.setErr(captura);
	}

	@After
	public void restaurarSalida() {
		System.setOut(out);
		System.setErr(err);
	}

	/** Crea un PDF de tamaño carta con una página por texto. */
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

	private String[] textos(File archivo) throws IOException {
		try (PDDocument doc = PDDocument.load(archivo)) {
			return new PDFTextStripper().getText(doc).trim().split("\\s+");
		}
	}

	@Test
	public void combinarPDFSinReemplazar() throws IOException {
		File pdf1 = crearPDF("PDF1.pdf", "uno-a", "uno-b");
		File pdf2 = crearPDF("PDF2.pdf", "dos-a");
		documentos.combinarPDF(new String[] {pdf1.getPath(), pdf2.getPath(), pdf2.getPath()}, false);
		assertArrayEquals(new String[] {"uno-a", "uno-b", "dos-a"}, textos(pdf2));

		File nuevo = new File(carpeta.getRoot(), "nuevo.pdf");
		documentos.combinarPDF(new String[] {pdf1.getPath(), nuevo.getPath()}, false);
		assertTrue(salida.toString().contains("Debe agregar 3 documentos"));
		assertFalse(nuevo.exists());
	}

	@Test
	public void combinarPDFReemplazando() throws IOException {
		File pdf1 = crearPDF("PDF1.pdf", "uno-a", "uno-b");
		File pdf2 = crearPDF("PDF2.pdf", "dos-a");
		documentos.combinarPDF(new String[] {pdf1.getPath(), pdf2.getPath()}, true);
		assertArrayEquals(new String[] {"uno-a", "uno-b", "dos-a"}, textos(pdf2));

		documentos.combinarPDF(new String[] {pdf1.getPath()}, true);
		assertTrue(salida.toString().contains("Debe agregar 2 documentos"));
		assertArrayEquals(new String[] {"uno-a", "uno-b"}, textos(pdf1));
	}

	@Test
	public void ajustarA4PDF() throws IOException {
		File pdf = crearPDF("carta.pdf", "uno", "dos");
		documentos.ajustarA4PDF(pdf.getPath());
		try (PDDocument doc = PDDocument.load(pdf)) {
			assertEquals(2, doc.getNumberOfPages());
			for (PDPage pagina : doc.getPages()) {
				assertEquals(PDRectangle.A4.toString(), pagina.getMediaBox().toString());
			}
		}
		assertArrayEquals(new String[] {"uno", "dos"}, textos(pdf));

		File faltante = new File(carpeta.getRoot(), "faltante.pdf");
		documentos.ajustarA4PDF(faltante.getPath());
		assertTrue(salida.toString().contains(faltante.getPath()));
	}

	@Test
	public void copiarArchivoJ7() throws IOException {
		File origen = carpeta.newFile("origen.txt");
		Files.write(origen.toPath(), "hola".getBytes());
		FileTime fecha = FileTime.fromMillis(1000000000000L);
		Files.setLastModifiedTime(origen.toPath(), fecha);
		File destino = carpeta.newFile("destino.txt");
		Files.write(destino.toPath(), "otro contenido".getBytes());
		documentos.copiarArchivoJ7(origen.getPath(), destino.getPath());
		assertEquals("hola", new String(Files.readAllBytes(destino.toPath())));
		assertEquals(fecha, Files.getLastModifiedTime(destino.toPath()));

		File faltante = new File(carpeta.getRoot(), "faltante.txt");
		documentos.copiarArchivoJ7(faltante.getPath(), destino.getPath());
		assertTrue(salida.toString().contains(faltante.getPath()));
	}

	@Test
	public void copiarArchivo() throws Exception {
		File origen = carpeta.newFile("origen.txt");
		Files.write(origen.toPath(), "hola".getBytes());
		File largo = carpeta.newFile("largo.txt");
		Files.write(largo.toPath(), "un contenido mas largo".getBytes());
		documentos.copiarArchivo(origen.getPath(), largo.getPath());
		assertEquals("hola", new String(Files.readAllBytes(largo.toPath())));
		File nuevo = new File(carpeta.getRoot(), "nuevo.txt");
		documentos.copiarArchivo(origen.getPath(), nuevo.getPath());
		assertEquals("hola", new String(Files.readAllBytes(nuevo.toPath())));

		documentos.copiarArchivo("", nuevo.getPath());
		documentos.copiarArchivo(origen.getPath(), "");
		assertTrue(salida.toString().contains("Debe ingresar una ruta de origen"));
		assertTrue(salida.toString().contains("Debe ingresar una ruta de destino"));
		File faltante = new File(carpeta.getRoot(), "faltante.txt");
		assertThrows(FileNotFoundException.class, () -> documentos.copiarArchivo(faltante.getPath(), nuevo.getPath()));
	}
}
