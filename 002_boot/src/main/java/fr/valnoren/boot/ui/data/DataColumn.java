package fr.valnoren.boot.ui.data;

import fr.valnoren.boot.i18n.MessageSource;
import fr.valnoren.boot.identity.Nameable;
import fr.valnoren.boot.reflection.DynamicReflector;
import fr.valnoren.boot.ui.rendering.CellRenderers;
import fr.valnoren.boot.ui.util.HorizontalAlignment;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

/**
 * Elément de configuration d'une {@link DataTable}, sous forme d'une colonne contenant des valeurs issues d'un champ des éléments.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DataColumn extends DataTable.Column implements Nameable {

    /**
     * Valeur du champ correspondant au contenu de la cellule dans un élément.
     *
     * @param item      Elément, de quelque type que ce soit, mais contenant le champ défini par {@code fieldPath}.
     * @param fieldPath Chemin du champ pour lequel retourner la valeur. Celui-ci doit commencer au niveau des attributs de {@code item}.
     *                  Il peut par exemple correspondre à la valeur {@code tag[0].key} si l'objet {@code item} contient bien une liste de tags dont le premier élément possède un attribut {@code key}.
     * @return Valeur du champ, ou {@code null} si une exception {@link IndexOutOfBoundsException} a été déclenchée.
     */
    public static Object getItemFieldValue(Object item, String fieldPath) {
        // Only IndexOutOfBoundsException becomes null, so a path such as tag[0].key on an empty
        // list gives an empty cell. Any other reflection failure propagates to the caller.
        try {
            return DynamicReflector.getFieldPathValue(item, fieldPath);

        } catch (IndexOutOfBoundsException ex) {

            return null;
        }
    }

    /**
     *  Chemin du champ pour lequel retourner la valeur. Celui-ci doit commencer au niveau des attributs de {@code item}.
     * @see DataColumn#getItemFieldValue(java.lang.Object, java.lang.String)
     */
    @Getter
    @NonNull
    private final String boundFieldPath;

    /**
     * Nom de la colonne.
     */
    @Getter
    private final String name;


    /**
     * A null boundFieldPath is rejected by the Lombok null check with a NullPointerException. A
     * null name is accepted.
     */
    public DataColumn(@NonNull String boundFieldPath, String name) {

        // The extractor captures the constructor argument rather than the field, so it reads the
        // path given here. Every other constructor chains to this one, so every column gets the
        // label renderer.
        super(CellRenderers.forLabel(), (item) -> getItemFieldValue(item, boundFieldPath));

        this.boundFieldPath = boundFieldPath;
        this.name = name;
    }


    public DataColumn(String boundFieldPath, String name, String width) {
        this(boundFieldPath, name, width, DEFAULT_HORIZONTAL_ALIGNMENT);
    }

    /**
     * @param messageSource instance de {@link MessageSource} permettant de charger le nom de la colonne à partir de {@code boundFieldPath}.
     */
    public DataColumn(String boundFieldPath,
                      @NonNull MessageSource messageSource,
                      String width,
                      HorizontalAlignment textAlignment) {

        // The bound field path doubles as the message key, so the translated column name is looked
        // up under the same string as the path.
        this(boundFieldPath, messageSource.getMessage(boundFieldPath), width, textAlignment);
    }

    /**
     * @param messageSource instance de {@link MessageSource} permettant de charger le nom de la colonne à partir de {@code boundFieldPath}.
     */
    public DataColumn(String boundFieldPath, @NonNull MessageSource messageSource, String width) {
        this(boundFieldPath, messageSource.getMessage(boundFieldPath), width, DEFAULT_HORIZONTAL_ALIGNMENT);
    }

    /**
     * @param messageSource instance de {@link MessageSource} permettant de charger le nom de la colonne à partir de {@code boundFieldPath}.
     */
    public DataColumn(String boundFieldPath, @NonNull MessageSource messageSource) {
        // Width is left null, and the alignment falls back to DEFAULT_HORIZONTAL_ALIGNMENT through
        // the chained constructor.
        this(boundFieldPath, messageSource.getMessage(boundFieldPath), null);
    }

    public DataColumn(String boundFieldPath, String name, String width, HorizontalAlignment horizontalContentAlignment) {

        // The renderer and value extractor are set by the two-argument constructor first. Width
        // and alignment are applied afterwards and override whatever the parent set.
        this(boundFieldPath, name);

        setWidth(width);
        setHorizontalAlignment(horizontalContentAlignment);
    }
}
