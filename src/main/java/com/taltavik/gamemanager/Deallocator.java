/*
 * Clears object references by reflection. For instances it walks the class chain from the runtime
 * class up to, but not including, Object, and passes each class to clearFields. clearFields
 * filters each declared field by static-ness, finality, primitive type and synthetic marking
 * before writing null. Only one class's statics are cleared per static call.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Drops the references an object holds so that what they point to can be collected: every
 * non-final field of reference type, declared on the object's class or any superclass, is set to
 * null. Fields whose value is in the exclude list keep it. Given a Class with staticFields set,
 * the class's own static fields are cleared instead.
 */
public class Deallocator
{
    public static void deallocate(Object target, ArrayList excludeList, boolean staticFields)
    {
        if (target == null)
            return;
        if (staticFields)
        {
            // A Class passed in static mode has its own statics cleared; any other object has the
            // statics of its runtime class cleared, and superclass statics are not visited.
            Class type = target instanceof Class ? (Class) target : target.getClass();
            clearFields(type, null, excludeList, true);
            return;
        }
        // Each class is handled separately because getDeclaredFields omits inherited fields.
        for (Class type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass())
            clearFields(type, target, excludeList, false);
    }

    public static void clearFields(Class type, Object target, ArrayList excludeList, boolean staticFields)
    {
        Field[] fields = type.getDeclaredFields();
        for (int i = 0; i < fields.length; i++)
        {
            Field field = fields[i];
            int mod = field.getModifiers();
            // The static test must match the mode, so an instance pass never nulls statics and a
            // static pass never nulls instance fields; finals and primitives cannot take null.
            if (Modifier.isStatic(mod) != staticFields || Modifier.isFinal(mod) || field.getType().isPrimitive() || field.isSynthetic())
                continue;
            try
            {
                field.setAccessible(true);
                // In static mode target is null, which Field.get and Field.set accept for static
                // fields.
                Object value = field.get(target);
                if (value == null || (excludeList != null && excludeList.contains(value)))
                    continue;
                field.set(target, null);
            }
            catch (Exception e)
            {
                // A field that cannot be reached keeps its value.
            }
        }
    }
}
