// Stand-in for Minecraft's LivingEntity (not the real class): health, hurt, movement input and body/head yaw.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    public float xxa;
    public float zza;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    private float health = 20.0F;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public float getHealth() {
        return health;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || health <= 0.0F) {
            return false;
        }
        // Damage comes straight off health here, with none of Minecraft's armour, effects or hurt
        // cooldown.
        health = Math.max(0.0F, health - amount);
        return true;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }
}
