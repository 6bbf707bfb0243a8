/*
 * Plays a Spine skeleton that follows a parent bone and turns its animation events into timed
 * effect spawns. The constructor gathers numbered bones into six lettered groups, and each event
 * name is split on "|" into a FormationBlastSet that picks bones from those groups. update() moves
 * the skeleton onto the parent bone and advances it. It then ticks every stored set with the
 * owner's delta time, and each set whose timer reports true spawns effects at its bones through
 * fire().
 */
package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class FormationBlasts implements AnimationEventListener
{	public ArrayList<Bone> listA, listB, listC, listD, listE, listF;
	/**
	 * Holds FormationBlastSet objects in the order their events arrived, and update() ticks each
	 * one every frame.
	 */
	public ArrayList blastSets;
	public final Bone parentBone;
	public Entity owner;
	public SpineSkeleton skeleton;
	
	public FormationBlasts(Bone pb, SkeletonResources sr, Entity owner)
	{
		// The skeleton reports its animation events back to this object, which builds blast sets
		// from them.
		skeleton = new SpineSkeleton(this, sr);
		listA = collectBones("A", skeleton.skeleton);
		listB = collectBones("B", skeleton.skeleton);
		listC = collectBones("C", skeleton.skeleton);
		listD = collectBones("D", skeleton.skeleton);
		listE = collectBones("E", skeleton.skeleton);
		listF = collectBones("F", skeleton.skeleton);

		parentBone = pb;
		
		blastSets = new ArrayList();
		this.owner = owner;
	}
	
	@Override
	public void animationEventOfSkeleton(int eventId, float value, String eventName)
	{
		String[] params = Utility.splitString(eventName, "|");
		FormationBlastSet set = new FormationBlastSet(params);
		blastSets.add(set);
	}

	@Override
	public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId)
	{		
	}

	@Override
	public void animationStateCompleteOfSkeleton(int animationId)
	{
		
	}
	
	public void playAnimationUnlessTank(String animationName)
	{
		// The names tank4 and tank2, in any letter case, leave the current animation untouched;
		// any other name is set and the skeleton is updated once right away.
		if (!(animationName.equalsIgnoreCase("tank4") || animationName.equalsIgnoreCase("tank2")))
		{
			skeleton.setAnimationByName(animationName, 1);		
			skeleton.update();
		}
		
	}
	
	public final ArrayList<Bone> collectBones(String baseName, Skeleton skel)
	{
		ArrayList<Bone> result = new ArrayList();
		int i = 1;
		// Lookups run A1, A2, A3 and so on and stop at the first missing number, so bones A1, A2
		// and A4 give only A1 and A2, and a skeleton without A1 gives an empty list.
		Bone star = skel.findBone(baseName+i);
		while(star != null)
		{
			result.add(star); 
			i++;
			star = skel.findBone(baseName + i);
		}
			
		return result;
	}
	
	public final ArrayList<Bone> getBoneList(String baseName)
	{
		// Any name other than the single letters A to F gives null.
		switch (baseName)
		{
			case "A": return listA;
			case "B": return listB;
			case "C": return listC;
			case "D": return listD;
			case "E": return listE;
			case "F": return listF;
		}
		return null;
	}
	
	/**
	 * If animation has event then the next job is to update and that will call blastSets underneath.
	 */
	public void update()
	{
		skeleton.skeleton.setX(parentBone.getWorldX());
		skeleton.skeleton.setY(parentBone.getWorldY());
		skeleton.update();

		// The size is read after skeleton.update(), so sets created by events during that update
		// are ticked in the same pass.
		int size = blastSets.size();
		for (int i = 0; i < size; i++)
		{	
			FormationBlastSet blastSet = (FormationBlastSet) blastSets.get(i);
			if (blastSet.timer.tickBy(owner.deltaTime))
			{
				blastSet.fire();
			}
		}
		
	}
	
	/**
	 * One animation event's blast: the chosen bones, how their effects are drawn, and the timer
	 * that paces them.
	 */
	public class FormationBlastSet
	{
		public ArrayList<Bone> bones;
		public int blendMode, effectId, layer, currentIndex;
		public boolean loop;
		public Timer timer;
		
		/**
		 * blend mode | effectID | duration | layer | [0] |[B,D]]
		 */
		public FormationBlastSet(String[] params)
		{
			layer = 1;
			loop = false;
			// With six fields, case 6 falls through to case 5, so params[4] gives loop and
			// params[3] gives layer; with five fields only layer is read; with four, layer stays 1
			// and loop stays false.
			switch (params.length)
			{
				case 6: loop = Boolean.parseBoolean(params[4]);
				case 5: layer = Integer.parseInt(params[3]); break;
			}
			
			// 1 = additive, 0 = normal
			blendMode = params[0].equals("additive") ? 1 : 0;
			
			effectId = PlatformService.stringToId(params[1]);
			timer = new Timer(Float.parseFloat(params[2]));
			timer.end();
			bones = new ArrayList();
			// The last field picks the bones. A single letter takes that whole group; anything
			// else is split on commas, and its first character names the group, so "B3" or "B2,B5"
			// pick those named bones from group B. For example, "additive|spark|0.1|2|B" gives
			// blend 1, layer 2, no loop and all of group B.
			String byPassParam = params[params.length-1];
			if (!byPassParam.contains(",") && byPassParam.length() <= 1)
			{
				addBoneList(byPassParam);
			}
			else
			{
				String[] subParams = byPassParam.split(",");
				ArrayList<Bone> srcBones = findBoneList(subParams[0].charAt(0) + "");
				addNamedBones(srcBones, subParams);
			}
			
			currentIndex = 0;
		}
		
		/**
		 * Adds all bones of the named group.
		 **/
		public final void addBoneList(String alphaName)
		{	ArrayList<Bone> boneList = findBoneList(alphaName);
			bones.addAll(boneList);
		}
		
		public final void addNamedBones(ArrayList<Bone> srcBones, String[] subParams)
		{
			for (String bone: subParams)
			{
				// Selected bones are added in selector order, and a name that is absent from the
				// group adds nothing.
				for (int i = 0, s = srcBones.size(); i < s; i++)
				{
					Bone star = srcBones.get(i);
					if (star.getData().getName().equals(bone))
					{
						bones.add(star);
						break;
					}
				}
			}
		}
		
		public void fire()
		{
			// A zero duration spawns on every bone at once and stops the timer. Otherwise one bone
			// is spawned per call, so three bones with duration 0.2 fire on three successive timer
			// reports and then stop. An empty bone list just stops the timer.
			if (timer.getDurationSeconds() == 0)
			{
				currentIndex = bones.size();
				for (int i = 0; i < currentIndex; i++)
					spawnEffect(bones.get(i));
				timer.stop();
			}
			else if (bones.size() == 0)
				timer.stop();
			else
			{
				spawnEffect(bones.get(currentIndex));
				currentIndex++;
				if (currentIndex == bones.size())
					timer.stop();
			}
		}
		
		
		public final void spawnEffect(Bone bone)
		{
			// Scale is the bone's world X scale times the parent bone's, so 0.5 times 2 gives 1;
			// blend mode 1 goes through AdditiveVFX and any other value through VFX.
			if (blendMode != 1)
				VFX.createVFX(effectId, bone, loop, layer, (bone.getWorldScaleX() * getParentBone().getWorldScaleX()), getOwner() );
			else
				AdditiveVFX.createAdditiveVFX(effectId, layer, bone.getWorldScaleX() * getParentBone().getWorldScaleX(), false, getOwner() , loop, bone);
		}
	}
	
	private ArrayList findBoneList(String alphaName)
	{
		return getBoneList(alphaName);
	}
	private Bone getParentBone()
	{return parentBone;}
	private Entity getOwner()
	{return owner;}
	
}
