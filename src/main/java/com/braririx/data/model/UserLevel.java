/*
 * Keeps two scores, an initial one and a final one, for each UserLevel.Type. They are stored in
 * arrays indexed by the enum ordinal and sized to the number of constants, so every type has a
 * slot in each array, starting at 0.0.
 */
package com.braririx.data.model;

public class UserLevel
{
    /**
     * Slot index is type.ordinal(), so General uses 0 and WritingSkills uses 6. A null type throws
     * NullPointerException in every accessor.
     */
    private double[] initialLevel = new double[Type.values().length];
    private double[] finalLevel = new double[Type.values().length];

    public double getFinalLevel(Type type)
    {
        return finalLevel[type.ordinal()];
    }

    public double getInitialLevel(Type type)
    {
        return initialLevel[type.ordinal()];
    }

    public void setFinalLevel(Type type, double value)
    {
        finalLevel[type.ordinal()] = value;
    }

    public void setInitialLevel(Type type, double value)
    {
        initialLevel[type.ordinal()] = value;

    }


    public enum Type
    {
        General,
        Vocabulary,
        Grammar,
        ReadingSkills,
        ListeningSkills,
        SpeakingSkills,
        WritingSkills
    }

}
