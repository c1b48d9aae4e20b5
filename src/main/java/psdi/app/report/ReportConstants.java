package psdi.app.report;

/**
 * Constants of reports: the kinds of file that a report's output is kept and mailed as.
 */
public class ReportConstants
{
    public enum EmailFileTypes
    {
        PDF("pdf"), XLS("xls"), CSV("csv");

        private final String extension;

        EmailFileTypes(String extension)
        {
            this.extension = extension;
        }

        public String getExtension()
        {
            return extension;
        }

        /**
         * The kind named by the value (its name or its extension, in any case); PDF when none
         * matches.
         */
        public static EmailFileTypes fromValue(String value)
        {
            for (EmailFileTypes type : values())
                if (type.name().equalsIgnoreCase(value) || type.extension.equalsIgnoreCase(value))
                    return type;
            // Any value not matched, null included, gives PDF.
            return PDF;
        }
    }
}
