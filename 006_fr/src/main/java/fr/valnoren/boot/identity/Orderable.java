package fr.valnoren.boot.identity;

/**
 * Indicates that an object can be presented in an ordered way regarding other objects of the same nature.
 **/
public interface Orderable {

    /**
     * Order field ID.
     */
    String ORDER_FIELD_ID = "order";

    /**
     * Gets order.
     *
     * @return Order.
     */
    int getOrder();

}
