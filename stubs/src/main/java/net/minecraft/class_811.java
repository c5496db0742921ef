// Stand-in for Minecraft's ModelTransformationMode: where an item is being drawn.
package net.minecraft;

public enum class_811 {
    /** none */ field_4315,
    /** third person, left hand */ field_4323,
    /** third person, right hand */ field_4320,
    /** first person, left hand */ field_4321,
    /** first person, right hand */ field_4322,
    /** head */ field_4316,
    /** gui */ field_4317,
    /** ground */ field_4318,
    /** fixed (item frame) */ field_4319
}
