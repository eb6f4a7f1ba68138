package app.model;

/**
 * ModelProvider ist als Singleton implementiert.
 * get() liefert bei jedem Aufruf ein neues Model.
 */
public final class ModelProvider implements L5.b_2 {

    /**
     * Class initialization of Holder makes creation lazy and thread-safe without any locking.
     */
    public static ModelProvider getInstance() {
        return Holder.instance;
    }

    public static Model createModel() {
        return new Model();
    }

    /**
     * Wird beim ersten Zugriff auf Holder erzeugt - und nur dann.
     */
    public static abstract class Holder {
        public static final ModelProvider instance = new ModelProvider();
    }

    @Override
    public Model get() {
        // Not cached: every call hands the caller its own new Model.
        return createModel();
    }

}
