/*
 * Holds the parsed form of one map entity's string properties: transform, tint, attributes,
 * textures and, for meshes, per-polygon vertices, triangle indices and UVs. One of loadBasicInfo,
 * loadMeshInfo or loadSpriteInfo reads a DictionaryKeyValue of strings, parses values into locals
 * through Utility, loads bitmaps and fonts through the given PolygonMap, and writes most results
 * into the public fields at the end. The mesh loader keeps its per-polygon arrays aligned by index
 * and reorders them together by depth. copyFrom writes values into arrays the target already owns,
 * while the copy constructor and setValues share the caller's references.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ShortArray;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Helps to load and store information related to Sprite and Polygon entities
 */
public class EntityMapInfo {
    /**
     * Per polygon, one row of UV values per vertex parsed from the uvs property; after
     * loadMeshInfo, index i matches vertices[i], triangles[i] and bitmaps[i].
     */
    public float[][][] uvs;
    /**
     * Triangle vertex indices per polygon, either computed with EarClippingTriangulator or sliced
     * from the triangles property.
     */
    public int[][] triangles;
    public boolean disposed = false;
    public String name;

    public float[] position;
    public float[] rotation;
    public float[] scale;
    public float[] tintColor;
    public float[] bounds;
    /**
     * Per polygon, one row per vertex; the mesh loader triangulates from the first two values of
     * each row and sorts polygons by the third value of their first row.
     */
    public float[][][] vertices;
    /**
     * One colour per polygon, set by loadMeshInfo only when the tintColor attribute starts with
     * '[' and has no "),(" separator; loadBasicInfo clears it.
     */
    public float[][] tintColors;
    /**
     * Per polygon, one colour row per vertex, set by loadMeshInfo when the tintColor attribute
     * contains "),("; loadBasicInfo clears it.
     */
    public float[][][] tintColorPolygons;
    public DictionaryKeyValue attributes;
    /**
     * The unparsed dictionary the last loader read; toString prints it.
     */
    public DictionaryKeyValue rawProperties;
    public Bitmap[] bitmaps;
    public GameFont font;
    public String type;
    public String mapPath;
    /**
     * Static and shared by all instances; only loadBasicInfo writes it, so it holds the map path
     * of the most recent basic load.
     */
    public static String lastMapPath;
    /**
     * True when the parsed attributes contain a lowEndDevice key, whatever its value.
     */
    public boolean lowEndDevice;
    /** Set from the "hide" attribute (default false), the flag decoration polygons read. */
    public boolean isHidden;
    /**
     * From the attached_spine_animation_path attribute; loadBasicInfo falls back to null and
     * loadSpriteInfo to the texture name.
     */
    public String spineAnimationPath;

    public EntityMapInfo(){

    }

    /**
     * Copies only name, transform, tint, attributes and bounds, and shares the same array and
     * dictionary objects with the source, so a later copyFrom into either object changes the
     * arrays both of them see.
     */
    public EntityMapInfo(EntityMapInfo entityMapInfo)
    {
        this.name = entityMapInfo.name;
        this.position = entityMapInfo.position;
        this.rotation = entityMapInfo.rotation;
        this.scale = entityMapInfo.scale;
        this.tintColor = entityMapInfo.tintColor;
        this.attributes = entityMapInfo.attributes;
        this.bounds = entityMapInfo.bounds;
    }


    /**
     * The disposed flag stops a nested call from running disposal twice while this one runs; it is
     * set back to false at the end, so a later call runs the whole sequence again.
     */
    public void dispose()
    {
        if(disposed)
            return;
        disposed = true;
        position = null;
        rotation = null;
        bounds = null;

        scale = null;
        tintColor = null;
        bitmaps = null;
        if(font != null)
        font.dispose();
        font = null;
        attributes = null;
        rawProperties = null;
        vertices = null;
        triangles = null;
        uvs = null;

        disposed = false;
    }

    //Load all the textures listed in the texture property
    public Bitmap[] loadBitmaps(PolygonMap polygonMap, DictionaryKeyValue properties)
    {
        // The texture property is split on commas into one name per bitmap, each loaded relative
        // to mapPath, so mapPath must be set before this call, as loadBasicInfo does before it
        // gets here.
        String[] texNames = Utility.splitBy(((String)properties.get("texture")), ",");
        Bitmap[] textures = new Bitmap[texNames.length];

        for(int i =0;i < texNames.length;i++)
        {
            textures[i] = polygonMap.loadBitmap(texNames[i], mapPath);
        }
        return textures;
    }


    //Load the basic part of the info
    public void loadBasicInfo(PolygonMap polygonMap, DictionaryKeyValue properties)
    {
        String name;
        float[] position, rotation, bounds, scale, tintColor;
        DictionaryKeyValue attributes;
        Bitmap[] bitmaps;
        String type;
        String spineAnimationPath;

        name = ((String)properties.get("name") );
        mapPath = ((String)properties.get("mapPath"));
        // Set here, before any parsing that might throw, so lastMapPath, mapPath, isHidden and
        // font can change even when the later field assignments never run.
        lastMapPath = mapPath;

        position = Utility.parseFloatArray((String)properties.get("position"));
        // Rotation and bounds stay null when their keys are absent, while scale falls back to
        // 1,1,1.
        rotation = properties.containsKey("rotation") ? Utility.parseFloatArray((String)properties.get("rotation")) : null;
        bounds= properties.containsKey("bounds") ? Utility.parseFloatArray((String)properties.get("bounds")) : null;
        scale = new float[]{1,1,1};
        if(properties.containsKey("scale"))
            scale = Utility.parseFloatArray((String)properties.get("scale"));

        // The attributes string is split on ';' into pairs and each pair on '=', e.g.
        // "hide=true;lowEndDevice=1" gives the keys hide and lowEndDevice.
        attributes = Utility.parseKeyValues(Utility.splitString( (String)properties.get("attributes") , ";"), "=");
        // Boolean.parseBoolean gives true only for "true" in any letter case, so any other value,
        // such as "yes", leaves the entity shown.
        isHidden = attributes != null && Boolean.parseBoolean((String) attributes.getOrDefault("hide", "false"));

        // Without a tintColor attribute the tint is four components of 1.
        if(attributes != null && attributes.get("tintColor") != null) {
            tintColor = Utility.parseFloatArray((String) attributes.get("tintColor"));
        }
        else {
            tintColor = new float[]{1, 1, 1, 1};
        }


        bitmaps = properties.containsKey("texture") ? loadBitmaps(polygonMap, properties) : null;
        // The type key is required: it is trimmed and upper-cased, so " sprite " becomes "SPRITE",
        // and a missing key throws NullPointerException.
        type = ((String)properties.get("type")).trim().toUpperCase();
        if(properties.containsKey("font"))
        {
            font = polygonMap.getOrLoadFont((String)properties.get("font"), mapPath);
            // A font that fails to load only logs a warning; font stays null and loading goes on.
            if(font == null)
            {
                Debug.w("TSOP");
            }
        }

        // Unlike loadSpriteInfo, no texture-name fallback is used here.
        if(attributes.containsKey("attached_spine_animation_path")){
            spineAnimationPath = (String)attributes.get("attached_spine_animation_path");
        }else{
            spineAnimationPath = null;
        }
        //Now set all the variables
        this.name = name;
        // Fields are assigned only after every parse step has succeeded, so an exception above
        // leaves the earlier values of these fields in place.
        this.position = position;
        this.rotation = rotation;
        this.bounds = bounds;
        // Per-polygon tints belong to meshes, so they are cleared to keep values from an earlier
        // mesh load off this entity.
        this.tintColorPolygons = null;
        this.tintColors = null;
        this.scale = scale;
        this.tintColor = tintColor;
        this.attributes = attributes;
        this.rawProperties = properties;
        this.bitmaps = bitmaps;
        this.type = type;
        this.lowEndDevice = attributes.containsKey("lowEndDevice");
        this.spineAnimationPath = spineAnimationPath;
    }

    /**
     * Stores the given references without copying, so the caller's arrays and dictionary become
     * this info's own.
     */
    public void setValues(String name, float[] position, float[] rotation, float[] scale, float[] tintColor, DictionaryKeyValue attributes)
    {
        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.scale = scale;
        this.tintColor = tintColor;
        this.attributes = attributes;
    }

    //Load mesh info from properties read earlier
    public void loadMeshInfo(PolygonMap polygonMap, DictionaryKeyValue properties)
    {

        String name;
        float[] position, bounds;
        float[] tintColor;
        float[][][] vertices, uvs;
        int[][] triangles;
        int[] triList;
        DictionaryKeyValue attributes;
        Bitmap[] bitmaps;

        name = ((String)properties.get("name") );
        // Unlike loadBasicInfo, this does not update the static lastMapPath.
        mapPath = ((String)properties.get("mapPath") );

        position = Utility.parseFloatArray((String)properties.get("position"));
        // Bounds are required here, whereas the basic and sprite loaders allow them to be absent.
        bounds = Utility.parseFloatArray((String)properties.get("bounds"));

        // A value starting with '[' holds several polygons separated by "],[", each with vertices
        // separated by "),(" and parsed into rows by parseFloatMatrix. Otherwise the whole value
        // is one polygon wrapped in a one-element array, so later code can always index by
        // polygon.
        if(((String)properties.get("vertices")).startsWith("["))
        {
            String[] polyList = Utility.splitString(((String)properties.get("vertices")), "],[");

            vertices = new float[polyList.length][][];

            for(int j =0;j < polyList.length;j++)
            {
                String[] vertexStrings = Utility.splitString(polyList[j], "),(");
                vertices[j] = Utility.parseFloatMatrix(vertexStrings);

            }

        }
        else
        {
            String[] vertexStrings = Utility.splitString(((String)properties.get("vertices")), "),(");
            vertices = new float[][][]{Utility.parseFloatMatrix(vertexStrings)};

        }

        //Two scenario: prebuilt triangulation, and triangulation needed in-engine. Let's handle it
        attributes = Utility.parseKeyValues(Utility.splitString((String)properties.get("attributes") , ";"), "=");

        // When the dontTriangulate attribute is "true", each polygon is ear-clipped here;
        // otherwise the indices come from the triangles property.
        if(Boolean.parseBoolean( (String)attributes.getOrDefault("dontTriangulate", "false") ))
        {
            EarClippingTriangulator earClippingTriangulator = new EarClippingTriangulator();
            @SuppressWarnings("unchecked")
            ArrayList<ShortArray> indicesList = new ArrayList<ShortArray>();
            
            for(int i =0;i < vertices.length;i++)
            {
                float[][] polyMesh = vertices[i];
                // Only the first two values of each vertex row go to the triangulator, as one flat
                // list; e.g. a four-vertex polygon gives 8 floats and comes back as 6 indices, two
                // triangles.
                FloatArray floatArray = new FloatArray();
                for(int k =0;k < polyMesh.length;k++)
                {
                    for(int l=0;l < 2;l++)
                    {
                        floatArray.add(polyMesh[k][l]);
                    }
                }
                indicesList.add(earClippingTriangulator.computeTriangles(floatArray));
            }

            triangles = new int[indicesList.size()][];

            for(int i =0;i < indicesList.size();i++)
            {
                ShortArray indices = indicesList.get(i);
                // Each short index is widened into an int array of the same length.
                triangles[i] = new int[indices.size];
	            short[] mTris = indices.toArray();

                for(int j =0;j < mTris.length;j++)
                {
                    short index = mTris[j];
                    triangles[i][j] = index;
                }
            }
        }
        else
        {
            if(((String)properties.get("vertices")).startsWith("["))
            {

                //Each polygon takes as many triangle indices as it has vertices
                triangles = new int[vertices.length][];
                // Polygon i reads its slice from the flat list starting at its vertex count times
                // i; e.g. two polygons of 3 vertices take entries 0 to 2 and 3 to 5.
                triList = Utility.parseInts(Utility.splitString(((String) properties.get("triangles")), ","));
                for(int i =0;i < vertices.length;i++)
                {
                    triangles[i] = new int[vertices[i].length];
                    for(int j =0;j < triangles[i].length;j++)
                    {
                        triangles[i][j] = triList[j + triangles[i].length*i];
                    }
                }
            }
            else {
                // A single polygon takes the whole comma-separated list as its indices.
                triList = Utility.parseInts(Utility.splitString(((String) properties.get("triangles")), ","));

                triangles = new int[][]{triList};
            }
        }

        // UVs use the same two formats as vertices and give one matrix per polygon in the same
        // order.
        if(((String)properties.get("uvs")).startsWith("["))
        {

            String[] polyList = Utility.splitString(((String)properties.get("uvs")), "],[");

            uvs = new float[polyList.length][][];

            for(int j =0;j < polyList.length;j++)
            {
                String[] uvStrings = Utility.splitString(polyList[j], "),(");
                uvs[j] = Utility.parseFloatMatrix(uvStrings);

            }

        }
        else
        {
            String[] uvStrings = Utility.splitString( (String)properties.get("uvs") , "),(");
            uvs = new float[][][]{Utility.parseFloatMatrix(uvStrings)};
        }

        // A comma gives one bitmap per listed name, in listed order. A single name is loaded once
        // and the same Bitmap fills every polygon slot, so bitmaps has vertices.length entries.
        if(((String)properties.get("texture")).contains(","))
        {
            String[] textureNames = Utility.splitBy((String)properties.get("texture"), ",");
            bitmaps = new Bitmap[textureNames.length];
            for(int i =0;i < bitmaps.length;i++)
            {
                bitmaps[i] = polygonMap.loadBitmap(textureNames[i], mapPath);
            }


        }
        else
        {
            Bitmap superBitmap = polygonMap.loadBitmap((String)properties.get("texture"), mapPath);
            bitmaps = new Bitmap[vertices.length];

            for(int i =0;i < bitmaps.length;i++)
            {
                bitmaps[i] = superBitmap;
            }

        }

        // The three tintColor formats are checked in order: "),(" means per-vertex colours for
        // each polygon, a leading '[' means one colour per polygon, and anything else is one
        // colour for the whole mesh. Only the last changes tintColor from its white default.
        tintColor = new float[]{1,1,1,1};
        if(attributes.containsKey("tintColor"))
        {
            if(((String)attributes.get("tintColor")).contains("),("))
            {
                String[] vertexList2 = Utility.splitString( (String)attributes.get("tintColor") , "],[");
                tintColorPolygons = new float[vertexList2.length][][];
                for(int i =0;i < vertexList2.length;i++)
                {
                    String[] vertexStrings = Utility.splitString( vertexList2[i] , "),(");

                    tintColorPolygons[i] = Utility.parseFloatMatrix(vertexStrings);
                }
            }
            else if(((String)attributes.get("tintColor")).startsWith("[")) {
                String[] vertexList2 = Utility.splitString( (String)attributes.get("tintColor") , "],[");
                tintColors  = new float[vertexList2.length][];
                for(int i =0;i < vertexList2.length;i++)
                {
                    tintColors[i] = Utility.parseFloatArray(vertexList2[i]);
                }
            }
            else {
                tintColor = Utility.parseFloatArray( (String)attributes.get("tintColor") );
            }
        }

        // Polygons are sorted in ascending order of the third value of their first vertex by a
        // pairwise exchange sort, and each swap moves vertices, uvs, triangles and bitmaps
        // together so index i stays matched. E.g. depths 5, 2, 8 become 2, 5, 8 after the first
        // pass.
        if(vertices.length > 1)
        {
            for(int i =0;i < vertices.length-1;i++)
            {
                for(int j = i+1; j < vertices.length;j++)
                {
                    if(vertices[i][0][2] > vertices[j][0][2])
                    {
                        float[][] temp = vertices[i];
                        vertices[i] = vertices[j];
                        vertices[j] = temp;

                        float[][] temp2 = uvs[i];
                        uvs[i] = uvs[j];
                        uvs[j] = temp2;

                        int[] temp3 = triangles[i];
                        triangles[i] = triangles[j];
                        triangles[j] = temp3;

                        Bitmap temp4 = bitmaps[i];
                        bitmaps[i] = bitmaps[j];
                        bitmaps[j] = temp4;

                        // Tint arrays may be shorter than the polygon list; a pair is swapped only
                        // when index j lies inside them.
                        if(tintColors != null && j < tintColors.length)
                        {
                            float[] temp5 = tintColors[i];
                            tintColors[i] = tintColors[j];
                            tintColors[j] = temp5;
                        }

                        if(tintColorPolygons != null && j < tintColorPolygons.length)
                        {
                            float[][] temp6 = tintColorPolygons[i];
                            tintColorPolygons[i] = tintColorPolygons[j];
                            tintColorPolygons[j] = temp6;
                        }
                    }
                }
            }
        }
        //Now set all the variables
        this.name = name;
        this.position = position;
        // Meshes always get zero rotation and unit scale, whatever the properties say.
        this.rotation = new float[]{0,0,0};
        this.scale = new float[]{1,1,1};
        this.vertices = vertices;
        this.triangles = triangles;
        this.uvs = uvs;
        this.bounds = bounds;
        this.tintColor = tintColor;
        this.attributes = attributes;
        this.rawProperties = properties;
        this.bitmaps = bitmaps;
        this.lowEndDevice = attributes.containsKey("lowEndDevice");
    }

    /**
     * Parses a sprite entity: unlike loadBasicInfo, rotation and scale must be present with no
     * defaults, and no bitmaps, font, type, isHidden, lowEndDevice or lastMapPath are set. When no
     * attached_spine_animation_path attribute exists, the texture name becomes spineAnimationPath.
     */
    public void loadSpriteInfo(PolygonMap polygonMap, DictionaryKeyValue properties)
    {
        String name, textureName;
        float[] position, rotation, bounds, scale, tintColor;
        DictionaryKeyValue attributes;
        String spineAnimationPath;

        name = ((String)properties.get("name") );
        mapPath = ((String)properties.get("mapPath") );

        position = Utility.parseFloatArray((String)properties.get("position"));
        rotation = Utility.parseFloatArray((String)properties.get("rotation"));
        bounds = properties.containsKey("bounds") ? Utility.parseFloatArray((String)properties.get("bounds")) : null;
        scale = Utility.parseFloatArray((String)properties.get("scale"));

        attributes = Utility.parseKeyValues(Utility.splitString( (String)properties.get("attributes") , ";"), "=");
        if(attributes != null && attributes.get("tintColor") != null) {
            tintColor = Utility.parseFloatArray((String) attributes.get("tintColor"));
        }
        else {
            tintColor = new float[]{1, 1, 1, 1};
        }
        textureName = (String)properties.get("texture");
        if(attributes.containsKey("attached_spine_animation_path")){
            spineAnimationPath = (String)attributes.get("attached_spine_animation_path");
        }else{
            spineAnimationPath = textureName;
        }

        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.bounds = bounds;
        this.scale = scale;
        this.tintColor = tintColor;

        this.attributes = attributes;
        this.rawProperties = properties;
        this.spineAnimationPath = spineAnimationPath;

    }

    /**
     * Each call gives fresh arrays, so a later copyFrom writes into arrays no other info holds.
     * The tint here uses components of 255, whereas the loaders default to components of 1.
     */
    public void reset()
    {
        name = "";
        position = new float[]{0,0,0};
        rotation = new float[]{0,0,0};
        scale = new float[]{1,1,1};
        tintColor = new float[]{255,255,255,255};

        attributes = new DictionaryKeyValue();

    }

    /**
     * Position, rotation, scale, tint and bounds are copied element by element into this info's
     * existing arrays, so the target must already hold arrays at least as long as the source's;
     * otherwise System.arraycopy throws. bounds is copied only when the source has it, and then
     * the target needs its own bounds array. Bitmaps, font and type are shared by reference, and
     * both dictionaries are passed to Utility.copyEntries with the target's own dictionaries.
     */
    public void copyFrom(EntityMapInfo entityMapInfo)
    {
        this.name =entityMapInfo.name;

        System.arraycopy( entityMapInfo.position, 0, this.position, 0, entityMapInfo.position.length );
        System.arraycopy( entityMapInfo.rotation, 0, this.rotation, 0, entityMapInfo.rotation.length );
        if(entityMapInfo.bounds != null)
        System.arraycopy(entityMapInfo.bounds, 0, this.bounds, 0, entityMapInfo.bounds.length);

        System.arraycopy( entityMapInfo.scale, 0, this.scale, 0, entityMapInfo.scale.length );
        System.arraycopy( entityMapInfo.tintColor, 0, this.tintColor, 0, entityMapInfo.tintColor.length );

        this.bitmaps = entityMapInfo.bitmaps;
        this.font = entityMapInfo.font;

        this.spineAnimationPath = entityMapInfo.spineAnimationPath;

        Utility.copyEntries(entityMapInfo.attributes, this.attributes);
        Utility.copyEntries(entityMapInfo.rawProperties, this.rawProperties);
        this.type = entityMapInfo.type;
        this.mapPath = entityMapInfo.mapPath;

    }

    @Override
    public String toString()
    {
        // Prints the raw property dictionary when one has been loaded, and otherwise the default
        // Object form.
        return (this.rawProperties != null ? this.rawProperties.toString() : super.toString());
    }
}
