package unnamed;

/**
 * ownerSlot: the tempStats slot where a turret's bullet keeps the turret's stateId, the slot that
 * Monster behaviour 500 reads as Monster.targetSlot so that a bullet skips its own turret.
 */
public final class SoundState {
    public static final int ownerSlot = 1;
}
