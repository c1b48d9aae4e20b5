// Stand-in for outside code: the engine that renders a report design is not rebuilt. This plain
// renderer writes a run report's title, the parameters it was given and its rows as a table in a
// PDF document (iText 2.1.7), whatever the design says.
package com.ibm.tivoli.maximo.report.birt.design;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class PlainReportRenderer
{
    public static byte[] renderPdf(String title, List<String[]> parameters, String[] columns, List<String[]> rows)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        try
        {
            PdfWriter.getInstance(document, out);
            document.open();
            document.add(new Paragraph(title));
            for (String[] parameter : parameters)
                document.add(new Paragraph(parameter[0] + ": " + parameter[1]));
            PdfPTable table = new PdfPTable(Math.max(columns.length, 1));
            table.setHeaderRows(1);
            for (String column : columns)
                table.addCell(column);
            for (String[] row : rows)
                for (String cell : row)
                    table.addCell(cell);
            document.add(table);
            document.close();
        }
        catch (DocumentException e)
        {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
