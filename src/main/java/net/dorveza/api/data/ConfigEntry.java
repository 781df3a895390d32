/*
 * A named, categorized setting whose value is resolved per server instance. A global override wins
 * first, then a value stored for that instance, then the default. The no-argument getter resolves
 * against the instance name reported by the CoreSettings singleton.
 */
package net.dorveza.api.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a config entry
 */
public class ConfigEntry<T>
{
    private final String name;
    private final String category;
    private final T defaultValue;
    private T globalValue = null;
    private Map<String, T> values = new HashMap<>();

    public ConfigEntry( String category, String name, T defaultValue )
    {
        this.category = category.toLowerCase();
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName()
    {
        return name;
    }

    public String getCategory()
    {
        return category;
    }

    public void setValue( String instance, T value )
    {
        values.put( instance, value );
    }

    public T getValue()
    {
        return getValue( CoreSettings.getInstance().getThisInstance() );
    }

    /**
     * Example with default 10: after setValue("hub", 20), getValue("hub") gives 20 and
     * getValue("lobby") gives 10. After setGlobalValue(5) both give 5 until removeValues runs.
     */
    public T getValue( String instance )
    {
        if ( globalValue != null )
        {
            return globalValue;
        }

        return values.getOrDefault( instance, defaultValue );
    }

    public void setGlobalValue( T globalValue )
    {
        this.globalValue = globalValue;
    }

    public T getDefaultValue()
    {
        return defaultValue;
    }

    public void removeValues()
    {
        values.clear();
        globalValue = null;
    }
}
