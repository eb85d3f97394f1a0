/*
 * Keeps a fixed table of 150 map objects, each with a numeric type, plus one shared Actor per type
 * that is loaded on first use. createNpc fills the first free slot and loads that type's actor.
 * updateAll, called each frame with the graphics context, draws every object in ascending tileY
 * order, advances each shared actor by one frame, and rolls random moves for wandering objects on
 * the current screen. A move is requested through the wantsX flags and completed by drawNpc over
 * two calls: first a half-tile step, then the tile update.
 */
import javax.microedition.lcdui.Graphics;

public final class Npc {
	
	
	/**
	 * mapX/mapY give the screen holding the object and are compared with the stage map cursor.
	 * tileX/tileY give its cell on that screen, with cells 22 pixels apart. All four are bytes, so
	 * createNpc truncates larger arguments.
	 */
	public byte mapX = -1;
	public byte mapY = -1;
	public byte tileX = -1;
	public byte tileY = -2;
	public int npcType = -1;
	public boolean interactive = true;

	/**
	 * Pixel offsets added to every object's position when it is drawn.
	 */
	public static int offsetX=0;
	public static int offsetY=0;
	
	/**
	 * Holds the animation index for each facing 0 to 3, looked up by facing, and createNpc
	 * overwrites it for some types. Each object gets its own array.
	 */
	public int [] directionFrames={0,1,2,3};
	
	/**
	 * True between drawNpc's half-step call and its tile-update call.
	 */
	private boolean moving=false;
	
	public boolean wanders=false;
	
	public boolean wantsUp=false;
	public boolean wantsDown=false;
	public boolean wantsLeft=false;
	public boolean wantsRight=false;
	
	/**
	 * -1 means no direction yet. lastFacing starts at the same value, so no animation is set
	 * before the first move request. createNpc starts types 100 and below at facing 1.
	 */
	private int facing=-1;
	private int lastFacing=-1; 
	
	/**
	 * Marks objects already drawn in the current updateAll pass.
	 */
	private boolean updated=false;
	
	
	public final  int getFacing(){
		return facing;	
	}
	
	private Npc(int type){
		npcType=type;
	}
	
	
	/**
	 * npcs is indexed by slot, while actors and actorUpdated are indexed by type, so every type
	 * must stay below 150.
	 */
	public static Npc[] npcs = new Npc[150];
	public static Actor[] actors = new Actor[150];
	public static boolean[] actorUpdated = new boolean[150];
	
	 //释放
	public static final void clearAll()
	    {
	        // Releases each loaded actor before dropping it and empties every slot;
	        // GameState.cleanup runs after the tables are cleared.
	        for (int i = 0; i < 150; i++)
	        {
	        	if (actors[i] != null)
		        {
		           actors[i].release();
		        }
		        actors[i] = null;
	        	
	            if (npcs[i] != null)
	            {
	                npcs[i] = null;
		            
	            }
	            
	        }
	        
	        GameState.cleanup();
	    }
	 
	 //放置入NPC
	 public static final int createNpc(int type,int map_x,int map_y,int tile_x,int tile_y,boolean wanders){
		// Searches linearly for the first empty slot. When all 150 slots are in use, it returns -1
		// without creating anything.
		int slot=-1;
		for(int i=0; i<Npc.npcs.length; i++){
			if(Npc.npcs[i]==null){
				slot=i;
				break;
			}
		}
		if(slot>-1){
			Npc.npcs[slot]=new Npc(type);
				Npc.npcs[slot].mapX=(byte)map_x;
				Npc.npcs[slot].mapY=(byte)map_y;
				Npc.npcs[slot].tileX=(byte)tile_x;
				Npc.npcs[slot].tileY=(byte)tile_y;	
				Npc.npcs[slot].wanders=wanders;
				// Types above 100 are not interactive and keep facing -1; the others start at
				// facing 1.
				if(type>100){
					Npc.npcs[slot].interactive=false;
					
				}
				else{
					Npc.npcs[slot].facing=1;	
				}
				
			System.out.println("CreateNPC:"+type+" at "+slot);
			System.out.println("MX,MY,X,Y:"+Npc.npcs[slot].mapX+","+Npc.npcs[slot].mapY+","+Npc.npcs[slot].tileX+","+Npc.npcs[slot].tileY);
		}
		else{
			    System.err.println("Error! NPCList Out!");
			    return slot;
		}
	
	 // These overrides run in order, so a later range wins. For example, type 60 first gets all
	 // zeros from the above-20 rule and then all fours from the 50 to 100 rule, and type 44 ends
	 // with all ones.
	 if(type>20){
		 Npc.npcs[slot].directionFrames[0]=0;
		 Npc.npcs[slot].directionFrames[1]=0;
		 Npc.npcs[slot].directionFrames[2]=0;
		 Npc.npcs[slot].directionFrames[3]=0;
	 }
	 
	 if(type==44){
		 Npc.npcs[slot].directionFrames[0]=1;
		 Npc.npcs[slot].directionFrames[1]=1;
		 Npc.npcs[slot].directionFrames[2]=1;
		 Npc.npcs[slot].directionFrames[3]=1;
	 }
	 
	 if(type>=50 && type<=100){
		 Npc.npcs[slot].directionFrames[0]=4;
		 Npc.npcs[slot].directionFrames[1]=4;
		 Npc.npcs[slot].directionFrames[2]=4;
		 Npc.npcs[slot].directionFrames[3]=4;
	 }

		
		// All objects of a type share one actor, which is loaded only once.
		if(actors[ npcs[slot].npcType ]== null){
			loadActor(npcs[slot].npcType);	
		}
		
		return slot;
 }
	
	/**
	 * Types with no branch leave actors[type] null, and drawNpc calls this again on each draw
	 * while it stays null.
	 */
	private static void loadActor(int type){
		 //加载行走的角色员
		if(type==0){
        	actors[type]= new Actor("tangshop");
        	return;
        }
		 
		 
		 if(type==1){
	        	actors[type]= new Actor("npc1");
	        	return;
	     }
		    if(type==2){
	        	actors[type]= new Actor("npc2");
	        	return;
	        }
	        if(type==3){
	        	actors[type]= new Actor("npc3");
	        	return;
	        }
	        if(type==4){
	        	actors[type]= new Actor("npc4");
	        	return;
	        }
	        if(type==5){
	        	actors[type]= new Actor("npc4");
	        	return;
	        }
	        if(type==6){
	        	actors[type]= new Actor("npc2");
	        	return;
	        }
	        if(type==7){
	        	actors[type]= new Actor("npc3");
	        	return;
	        }
	        if(type==10){
	        	actors[type]= new Actor("npc4");
	        	return;
	        }
	        if(type==11){
	        	actors[type]= new Actor("npc2");
	        	return;
	        }
	        if(type==12){
	        	actors[type]= new Actor("npc3");
	        	return;
	        }
	        if(type==13){
	        	actors[type]= new Actor("npc4");
	        	return;
	        }
	        if(type==14){
	        	actors[type]= new Actor("npc1");
	        	return;
	        }
	        if(type==15){
	        	actors[type]= new Actor("npc2");
	        	return;
	        }
	        if(type==16){
	        	actors[type]= new Actor("npc3");
	        	return;
	        }
	        if(type==17){
	        	actors[type]= new Actor("npc4");
	        	return;
	        }
	        if(type==18){
	        	actors[type]= new Actor("npc3");
	        	return;
	        }
	        if(type==19){
	        	actors[type]= new Actor("npc2");
	        	return;
	        }
	        if(type==120){
	        	actors[type]= new Actor("xiaochong");
	        	return;
	        }
	        if(type==127){
	        	actors[type]= new Actor("tz");
	        	return;
	        }
	        if(type==128){
	        	actors[type]= new Actor("xz");
	        	return;
	        }
	        if(type==129){
	        	actors[type]= new Actor("ci");
	        	return;
	        }
	        
	        
	        if(type==46){
	        	actors[type]= new Actor("stone");
	        	return;
	        }
			
			if(type == 101)
			{
				actors[type]= new Actor("door");
				return;
			}
			if(type == 102)
			{
				actors[type]= new Actor("door");
				return;
			}
			if(type == 103)
			{
				actors[type]= new Actor("door");
				return;
			}
			if(type == 104)
			{
				actors[type]= new Actor("door");
				return;
			}
			if(type == 105)
			{
				actors[type]= new Actor("door");
				return;
			} 
			if(type == 106)
			{
				actors[type]= new Actor("door");
				return;
			}
			if(type == 107)
			{
				actors[type]= new Actor("door");
				return;
			} 
			if(type == 108)
			{
				actors[type]= new Actor("door");
				return;
			}
			if(type == 109)
			{
				actors[type]= new Actor("door");
				return;
			}
			if(type == 110)
			{
				actors[type]= new Actor("door");
				return;
			}
			if(type == 111)
			{
				actors[type]= new Actor("door");
				return;
			}
			if(type == 112)
			{
				actors[type]= new Actor("door");
				return;
			}
			if(type == 113)
			{
				actors[type]= new Actor("door");
				return;
			}
			if(type == 114)
			{
				actors[type]= new Actor("door");
				return;
			}
							
			if(type == 40)
			{
				actors[type]= new Actor("b1");
				return;
			}
			if(type == 41)
			{
				actors[type]= new Actor("b2");
				return;
			}
			if(type == 42)
			{
				actors[type]= new Actor("b3");
				return;
			}
			if(type == 43)
			{
				actors[type]= new Actor("b4");
				return;
			}
			if(type == 44)
			{
				actors[type]= new Actor("b4");
				return;
			}
			if(type == 121)
			{
				actors[type]= new Actor("b5");
				return;
			}
			if(type == 122)
			{
				actors[type]= new Actor("b6");
				return;
			}
			if(type == 123)
			{
				actors[type]= new Actor("b7");
				return;
			}
			if(type == 130)
			{
				actors[type]= new Actor("keng");
				return;
			}
			if(type == 131)
			{
				actors[type]= new Actor("item");
				return;
			}
			if(type == 132)
			{
				actors[type]= new Actor("item");
				return;
			}
			if(type == 133)
			{
				actors[type]= new Actor("item");
				return;
			}
			if(type == 134)
			{
				actors[type]= new Actor("item");
				return;
			}
			if(type == 135)
			{
				actors[type]= new Actor("item");
				return;
			}
			if(type == 136)
			{
				actors[type]= new Actor("item");
				return;
			}	
			if(type == 125)
			{
				actors[type]= new Actor("cao");
				return;
			}	
			if(type == 126)
			{
				actors[type]= new Actor("cao");
				return;
			}					
			
	       
			//岩石
	        if(type>=50 && type<=100){
	        	actors[type]= new Actor("rock");
	        	return;
	        }
	
	}
	
	/**
	 * Picks the undrawn object with the smallest tileY, so objects further down the screen are
	 * drawn over those above. On a tie, an object of a type above 100, other than 125 and 126,
	 * replaces the earlier pick and is drawn before the others in that row. Marking the pick as
	 * updated makes the loop in updateAll end.
	 */
	private static int nextToUpdate(){
		int toUpdate=-1;
		int minValue=999;
		for(int i=0; i<npcs.length; i++){
			if(npcs[i]!=null && !npcs[i].updated && npcs[i].tileY<minValue){
				toUpdate=i;
				minValue=npcs[i].tileY;
			} 
			else if(npcs[i]!=null && !npcs[i].updated && ((npcs[i].tileY==minValue)&&(npcs[i].npcType>100)&&(npcs[i].npcType!=125)&&(npcs[i].npcType!=126) )){
				toUpdate=i;
			}
				
		}
		if(toUpdate>-1){
			npcs[toUpdate].updated=true;
			
		}
		return toUpdate;
	}

	public static final void updateAll(Graphics g){

		int toPaint=-1;

		// Clears the per-pass marks. actorUpdated is set for every type, so each shared actor
		// advances once in this pass, on the first object of its type that is drawn.
		for(int i=0; i<npcs.length; i++){
			actorUpdated[i]=true;
			if(npcs[i]!=null){
				npcs[i].updated=false;
				
			}
		}
		
		toPaint=nextToUpdate();
		
		while(toPaint>-1){
			//顺序
			npcs[toPaint].drawNpc(g);
		
			if(npcs[toPaint].wanders){
				// Each direction has a 1 in 101 chance per frame, and objects off the current
				// screen get action 99, so they never move. The 0 and 7 bounds keep requests
				// within tiles 0 to 7. The object is drawn before its request is set, so the move
				// starts on the next pass.
				int action=GameCanvas.randomInt(0,100);
				if((npcs[toPaint].mapX!=GameState.stageMap.cursorX)||(npcs[toPaint].mapY!=GameState.stageMap.cursorY)){
					action=99;
				}
				//straight line up down
				if(action==0 && npcs[toPaint].tileY>0){
					npcs[toPaint].wantsUp=true;
				}
				else if(action==1  &&  npcs[toPaint].tileY<7){
					npcs[toPaint].wantsDown=true;
				}
				//left right
				else if(action==2 && npcs[toPaint].tileX>0){
					npcs[toPaint].wantsLeft=true;		
				}
				else if(action==3 && npcs[toPaint].tileX<7){
					npcs[toPaint].wantsRight=true;	
				}
				//else stand
			}
			
			toPaint=nextToUpdate();	
		}

	
	}
	
	//动的绘制
	private void drawNpc(Graphics g){
			if(npcType<0)return;
			if(actors[npcType]==null){
				loadActor(npcType);
			}
			// Only the current screen and its eight neighbours are drawn, and a neighbour is
			// shifted by 176 pixels. For example, an object one screen to the right (mapX =
			// cursorX + 1) gives horizDiff -1 and xOff 176.
			int horizDiff=GameState.stageMap.cursorX;
			int vertDiff =GameState.stageMap.cursorY;
			
			//判断 是否在 屏幕上显示
			if(GameCanvas.abs(horizDiff-mapX) >1)return; 
			if(GameCanvas.abs(vertDiff-mapY) >1)return; 
			
			
			horizDiff -= mapX;
			vertDiff -= mapY;
			int xOff=0;
			int yOff=0;
			if(horizDiff>0){
				xOff=-176;
			}
			else if(horizDiff<0){
				xOff=176;
			}
			
			if(vertDiff>0){
				yOff=-176;
			}
			else if(vertDiff<0){
				yOff=176;
			}
			
		
			
			//移动的修改
			if(!moving){
				if(wantsUp){
					facing=0;
					if(GameState.stageMap.canMove(tileX,tileY-1)){
						yOff -= 11;
						moving=true;
						
					}
					wantsUp=false;
					
				}
				else if(wantsDown){
					facing=1;
					if(GameState.stageMap.canMove(tileX,tileY+1)){
						yOff += 11;
						moving=true;
						
					}
					wantsDown=false;
				}
				else if(wantsLeft){
					facing=2;
					if(GameState.stageMap.canMove(tileX-1,tileY)){
						xOff -= 11;
						moving=true;
						
					}
					wantsLeft=false;
				}
				else if(wantsRight){
					facing=3;
					if(GameState.stageMap.canMove(tileX+1,tileY)){
						xOff += 11;
						moving=true;
						
					}
					wantsRight=false;
				}
				// The animation restarts only when facing changes, so walking in one direction
				// keeps its cycle running.
				if(facing!=lastFacing){
					actors[npcType].setAnimation(directionFrames[facing],true);
				}
				// Types 131 to 136 are set to animations 0 to 5 on every non-moving draw, which
				// also restarts the animation at its first entry.
				if(npcType>=131 && npcType<=136){
					actors[npcType].setAnimation(npcType-131,true);
				}
				lastFacing=facing;
			}
			else{
				// On the second call, the tile step is committed in the facing direction. Example:
				// an object at tileX 3 moving right is drawn at 66 + 11 = 77 plus offsetX, then at
				// tileX 4 it is drawn at 88.
				if(facing==0){
					tileY--;
				}
				else if(facing==1){
					tileY++;
				}
				else if(facing==2){
					tileX--;
				}
				else if(facing==3){
					tileX++;
				}
				moving=false;
			}
						
			// y is measured from the cell's bottom edge, so tileY 2 gives 66 before offsets.
			int x =(tileX*22)+ offsetX+ xOff;
			int y = ((tileY+1)*22)+offsetY+yOff;
			
			//画出阴影
			if(npcType<20 && (!((npcType==0)&& (GameState.mode==2))||(GameState.stageMap.getCellValue(GameState.stageMap.cursorX,GameState.stageMap.cursorY, 
			npcs[0].tileX,npcs[0].tileY)<5)||(GameState.stageMap.getCellValue(GameState.stageMap.cursorX,GameState.stageMap.cursorY, 
			npcs[0].tileX,npcs[0].tileY)>6))){
				// The shadow is drawn only for types below 20. It is skipped for type 0 in mode 2
				// when the cell under slot 0's object has value 5 or 6. This reads npcs[0], so
				// slot 0 must be filled.
				g.setColor(0);
				g.fillArc(x+2,y-16, 18, 8, 0, 360);	
			}
			
			actors[npcType].render(g, x, y);
			
			//进行下一帧
			if(actorUpdated[npcType]){
				// Only the first object of a type drawn this pass advances the shared actor;
				// clearing the flag stops later objects of that type from advancing it again.
				actors[npcType].advanceFrame();	
				actorUpdated[npcType]=false;
			}
	}
	

	

}
