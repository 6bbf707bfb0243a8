/*
 * Decides whether a zip entry name falls under AssetsBundleManager.excludedPaths, by substring
 * match after backslashes in the name become forward slashes.
 */
package com.taltavik.ext_gamemanager.assetbundles;

class ZipUtils 
{
	
	
	public static boolean matchesExcludedPath(String zipEntryName) 
	{

		// With no exclusion list set, no entry counts as excluded.
		if(AssetsBundleManager.excludedPaths==null){
			return false;
		}
		for (int i = 0; i < AssetsBundleManager.excludedPaths.length; i++) 
		{
			String cleaned = zipEntryName.replace("\\", "/");
			String pattern = AssetsBundleManager.excludedPaths[i].replace("//", "\\");
			if (cleaned.contains(pattern)) 
			{
				return true;
			}
		}
		return false;
	}
	

	
}
