package unnamed;

public interface ConstantsHolder {

    /**
     * Interface fields are implicitly static final, so this is always
     * ConstantsHolderCompanion.INSTANCE.
     */
    public static final ConstantsHolderCompanion defaultInstance = ConstantsHolderCompanion.INSTANCE;

}
