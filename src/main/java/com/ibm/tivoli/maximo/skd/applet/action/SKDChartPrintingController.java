/*
 * Prints a chart through a printable document that is first built with the printer job's default
 * page. The document field is shared state. Page setup and setDocument replace it, and print and
 * preview read it, so each call uses the most recently chosen page format. The stored orientation
 * is applied to the setup dialog and to the preview window.
 */
package com.ibm.tivoli.maximo.skd.applet.action;

import ilog.views.chart.IlvChart;
import ilog.views.chart.print.IlvChartPrintableDocument;
import ilog.views.util.print.IlvDocumentSetupDialog;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * Prints the load chart: its document, the page setup, the preview and the print job.
 */
public class SKDChartPrintingController {

	private IlvChart chart;
	private IlvChartPrintableDocument document;
	private ComponentOrientation orientation = ComponentOrientation.LEFT_TO_RIGHT;
	private int previewMode = 0;

	public SKDChartPrintingController(IlvChart chart) {
		this.chart = chart;
		// The other constructor arguments are passed through as they stand. Only the page format
		// changes when the document is rebuilt later.
		this.document = new IlvChartPrintableDocument("", chart, true, 1, false, null, PrinterJob.getPrinterJob().defaultPage());
	}

	public IlvChartPrintableDocument getDocument() {
		return document;
	}

	public void setDocument(IlvChartPrintableDocument document) {
		this.document = document;
	}

	public void setPreviewMode(int previewMode) {
		this.previewMode = previewMode;
	}

	public void setComponentOrientation(ComponentOrientation orientation) {
		this.orientation = orientation;
	}

	/** Prints the document, after the print dialog when asked and the user agrees. */
	public void print(boolean withDialog) throws PrinterException {
		PrinterJob job = PrinterJob.getPrinterJob();
		// The document's current format is passed here, so a format chosen in page setup takes
		// effect.
		job.setPrintable(document, document.getPageFormat());
		// Without the dialog it prints at once. With the dialog, cancelling skips the print.
		if (!withDialog || job.printDialog())
			job.print();
	}

	/** The page setup of the document: the printer's page dialog, whose choice the document keeps. */
	public IlvDocumentSetupDialog createSetupDialog(Frame owner, boolean modal, boolean pageSetup) {
		IlvDocumentSetupDialog dialog = new IlvDocumentSetupDialog(owner);
		dialog.setModal(modal);
		JButton page = new JButton("Page Setup...");
		page.addActionListener(e -> {
			// If the user cancels, pageDialog returns the format it was given, so the document is
			// rebuilt with the same page.
			PageFormat format = PrinterJob.getPrinterJob().pageDialog(document.getPageFormat());
			// A new document is built rather than the old one being changed, so a document given
			// through setDocument is replaced.
			document = new IlvChartPrintableDocument("", chart, true, 1, false, null, format);
		});
		dialog.getContentPane().add(page, BorderLayout.CENTER);
		dialog.pack();
		dialog.applyComponentOrientation(orientation);
		return dialog;
	}

	public void setupDialog(Frame owner, boolean modal, boolean pageSetup) {
		createSetupDialog(owner, modal, pageSetup).setVisible(true);
	}

	/** A window with the first page as it is printed. */
	public Window createPrintPreviewWindow(Frame owner) {
		PageFormat format = document.getPageFormat();
		// The image is the page's size in points, truncated to int. A 612 x 792 page gives a 612 x
		// 792 pixel image.
		BufferedImage page = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = page.getGraphics();
		g.setColor(java.awt.Color.white);
		// A new TYPE_INT_RGB image starts black, so it is painted white first.
		g.fillRect(0, 0, page.getWidth(), page.getHeight());
		g.setColor(java.awt.Color.black);
		// Only page index 0 is rendered.
		document.print(g, format, 0);
		g.dispose();
		JDialog preview = new JDialog(owner, "Print Preview");
		preview.getContentPane().add(new JScrollPane(new JLabel(new ImageIcon(page))));
		// The window is the image size plus a 40-pixel margin, capped at 800 x 600. A 612 x 792
		// page gives a 652 x 600 window.
		preview.setSize(Math.min(800, page.getWidth() + 40), Math.min(600, page.getHeight() + 40));
		preview.applyComponentOrientation(orientation);
		return preview;
	}

	public void printPreview(Frame owner) {
		// The dialog is not modal, so this returns while the preview stays open.
		createPrintPreviewWindow(owner).setVisible(true);
	}
}
