package beldetia.fixers;

/**
 * Base class of the fixers: the descriptor is filled from the class's {@link FixerInfo} and
 * {@link Fixes} annotations.
 */
public abstract class AbstractStructureFixer implements StructureFixer {

    private final StructureFixerDescriptor descriptor;

    protected AbstractStructureFixer() {
        final FixerInfo info = getClass().getAnnotation(FixerInfo.class);
        descriptor = new StructureFixerDescriptor(info.name(), info.description(), info.actionStringToken(),
                getClass().getAnnotation(Fixes.class).value());
    }

    @Override
    public StructureFixerDescriptor getDescriptor() {
        return descriptor;
    }
}
