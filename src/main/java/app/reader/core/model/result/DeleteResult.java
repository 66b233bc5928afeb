package app.reader.core.model.result;

/**
 * Emitted once a book has been removed from the shelf.
 */
public class DeleteResult {
}
