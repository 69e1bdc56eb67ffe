package game;

/**
 * Owner of an ObjectList (ItemList holds its entries in one).
 */
interface Owner {
}
