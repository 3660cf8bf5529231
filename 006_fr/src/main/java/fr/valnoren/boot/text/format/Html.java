package fr.valnoren.boot.text.format;

import fr.valnoren.boot.functional.Pair;
import fr.valnoren.boot.reflection.Reflection;

import java.util.List;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * <p> Class that provided utility methods to format data using HTML. </p>
 */
@UtilityClass
public class Html
{
    /**
     * <p> Format a list to HTML. </p>
     *
     * @param objs    the objects to format.
     * @param ordered true to format an ordered list, false to format an unordered list.
     * @param style   the optional style class name to apply.
     *
     * @return the HTML representation of the list objects.
     */
    public static String toList(@NonNull final List<?> objs, final boolean ordered, final String style)
    {
        // The value is built in one buffer; the initial capacity only sizes it and does not limit
        // the output.
        final StringBuilder sb = new StringBuilder(256);
        sb.append(ordered ? "<ol" : "<ul");
        // With a null style the class attribute is left out entirely. An empty list still gives
        // "<ul></ul>" or "<ol></ol>".
        if(style != null)
            sb.append(" class=\"").append(style).append("\"");
        sb.append(">");
        // Each item is appended through its string form as it stands, so a null item renders as
        // "null".
        for(final Object obj : objs)
            sb.append("<li>").append(obj).append("</li>");
        sb.append(ordered ? "</ol>" : "</ul>");
        return sb.toString();
    }

    /**
     * <p> Format a table to HTML. </p>
     *
     * @param objs           the objects to format.
     * @param columnMappings the columns mappings to use.
     * @param headered       true if the table will have a header row.
     * @param style          the optional style class name to apply.
     *
     * @return the HTML representation of the table.
     */
    public static String toTable(@NonNull final List<?> objs, @NonNull final List<Pair<String, String>> columnMappings, final boolean headered, final String style)
    {
        final StringBuilder sb = new StringBuilder(512);
        sb.append("<table");
        if(style != null)
            sb.append(" class=\"").append(style).append("\"");
        sb.append(">");
        if(headered) {
            sb.append("<thead>");
            // Header cells take the first value of each mapping, so they come out in the same
            // order as the row cells.
            for(final Pair<String, String> columnMapping : columnMappings)
                sb.append("<th>").append(columnMapping.getFirstValue()).append("</th>");
            sb.append("</thead>");
        }
        sb.append("<tbody>");
        // An empty object list still produces an empty tbody.
        for(final Object obj : objs) {
            sb.append("<tr>");
            for(final Pair<String, String> columnMapping : columnMappings)
                sb.append("<td>").append(Reflection.getBeanFieldPathValue(obj, columnMapping.getSecondValue())).append("</td>");
            sb.append("</tr>");
        }
        sb.append("</tbody>");
        sb.append("</table>");
        return sb.toString();
    }
}
