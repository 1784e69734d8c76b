import java.applet.Applet;

public class RenderApplet extends Applet implements Cloneable
{	//properties
	public int faceCount;
	public int vertexCount;
	public MeshViewer lastModel;
	public MeshViewer firstModel;
	public Light lastLight;
	public Light firstLight;
	public SceneCamera lastCamera;
	public SceneCamera firstCamera;
	public Offset3 ambient;
	public int maxDepth;
	public RenderSettings sortedFaces[];
	public PolygonRenderer polygonRenderer;
	public Transform transform;
	public boolean sortEnabled;
	public double depthScale;
	public boolean initialized;
	public int visibleFaceCount;
	public short[] shadeTable;
	public RenderSettings swapFace;
	
	//constructor
	public RenderApplet()
	{	//allocate variables
		// The ambient colour is allocated before setAmbient runs at the end of this constructor,
		// which writes into it.
		this.ambient = new Offset3();
		new Bootstrap();
		
		this.maxDepth = 2000;

		//allocate variables
		this.polygonRenderer = new PolygonRenderer();
		new SoftwareRasterizer();
		this.transform = new Transform();
		this.sortEnabled = true;
		this.initialized = false;
		// The table holds 256 x 256 entries, indexed by (row << 8) + column, which buildShadeTable
		// relies on.
		this.shadeTable = new short[65536];

		//build shading table
		this.buildShadeTable(this.shadeTable, 3.5); //choose intensity
		
		//set initial ambient colour
		setAmbient(0.0, 0.0, 0.0);
	}

	//find model
	public final MeshViewer findModel(String name)
	{	//variables
		MeshViewer objCurrent;
		
		//get first instance
		objCurrent = firstModel;
		//while more instances
		while(objCurrent != null)
		{	//if is requested
			// The name is the receiver, so a null name throws, while a model with a null name is
			// simply skipped.
			if(name.equals(objCurrent.name))
			{	//return current
				return objCurrent;
			}
			//advance
			objCurrent = objCurrent.next;
		}
		//return first model
		return this.firstModel;
	}

	//******************************************************************************
	//*** Scene Building Methods ***************************************************
	//******************************************************************************

	//add light
	public final void addLight(String name)
	{	//check if not yet started linked-list
		if(lastLight == null)
		{	//create new
			lastLight = new Light();
			//set last to null
			lastLight.next = null;
			//set as first
			firstLight = lastLight;
		}
		else
		{	//create new
			Light newLight = new Light();
			//set next from last
			lastLight.next = newLight;
			//set next as last
			lastLight = newLight;
			//set last to null
			lastLight.next = null;
		}
	}
	
	//add camera
	public final void addCamera(String name)
	{	//check if not yet started linked-list
		if(lastCamera == null)
		{	//create new
			lastCamera = new SceneCamera();
			//set last to null
			lastCamera.next = null;
			//set as first
			firstCamera = lastCamera;
		}
		else
		{	//create new
			SceneCamera mvwCurrent = new SceneCamera();
			//set next from last
			lastCamera.next = mvwCurrent;
			//set next as last
			lastCamera = mvwCurrent;
			//set last to null
			lastCamera.next = null;
		}
		//create sub-objects
		lastCamera.targetPosition = new Vector3();
		// Each camera gets a fresh target, position and transform. Only firstTrack and secondTrack
		// are created here, yet prepareScene also summarizes thirdTrack and fourthTrack.
		lastCamera.cameraPosition = new Vector3();
		lastCamera.transform = new Transform();
		
		lastCamera.firstTrack = new NodeList();
		lastCamera.secondTrack = new NodeList();
	}

	//add model
	public final void addModel(String name)
	{	//check if not yet started linked-list
		if(lastModel == null)
		{	//create new
			lastModel = new MeshViewer();
			//set last to null
			lastModel.next = null;
			//set as first
			firstModel = lastModel;
		}
		else
		{	//create new
			MeshViewer mvwCurrent = new MeshViewer();
			//set next from last
			lastModel.next = mvwCurrent;
			//set next as last
			lastModel = mvwCurrent;
			//set last to null
			lastModel.next = null;
		}
		//set name
		lastModel.name = name;
	}
	
	//add model
	public final void addModel(String name, int vertexCount, int faceCount)
	{	//check if not yet started linked-list
		if(lastModel == null)
		{	//create new
			lastModel = new MeshViewer();
			//set last to null
			lastModel.next = null;
			//set as first
			this.firstModel = lastModel;
		}
		else
		{	//create new
			MeshViewer mvwCurrent = new MeshViewer();
			//set next from last
			this.lastModel.next = mvwCurrent;
			//set next as last
			this.lastModel = mvwCurrent;
			//set last to null
			this.lastModel.next = null;
		}
		//set name
		this.lastModel.name = name;
		//add vertices and faces
		addVertices(vertexCount);
		addFaces(faceCount);
	}
	
	//add faces of size
	public final void addFaces(int faceCount)
	{	//variables
		int index;
		
		//increment face count
		this.faceCount = this.faceCount + faceCount;
		//set face count
		this.lastModel.faceCount = faceCount;
		//allocate face array
		this.lastModel.faces = new RenderSettings[faceCount];
		//for 0 to face count
		for(index = 0;index < faceCount;index++)
		{	//create new face object
			this.lastModel.faces[index] = new RenderSettings();
			//set owner
			this.lastModel.faces[index].mesh = this.lastModel;
		}
		//set mode
		this.lastModel.setMode(4);
		
		//apply shorts
		this.lastModel.applyShorts(this.shadeTable);
	}
	
	//add vertices of size
	public final void addVertices(int vertexCount)
	{	//variables
		int index;
		
		//increment vertex count
		this.vertexCount = this.vertexCount + vertexCount;
		//set vertex count
		this.lastModel.vertexCount = vertexCount;
		//allocate vertex array
		this.lastModel.vertices = new Vertex[vertexCount];
		//allocate point array
		this.lastModel.points = new Vertex[vertexCount];
		//for 0 to vertex count
		for(index = 0;index < vertexCount;index++)
		{	//create new vertex object
			this.lastModel.vertices[index] = new Vertex();
			//create new point object
			this.lastModel.points[index] = new Vertex();
		}
	}

	//copy model
	public final void copyModel(String textA, String textB)
	{	//variables
		MeshViewer copy;
		
		//get specified model
		copy = findModel(textA);
		//add to scene
		addModel(textB, copy.vertexCount, copy.faceCount);
		
		//for each vertex in copy
		int index;
		for(index = 0;index < copy.vertexCount;index++)
		{	//copy vertex
			double x = copy.vertices[index].worldX;
			double y = copy.vertices[index].worldY;
			double z = copy.vertices[index].worldZ;
			this.lastModel.vertices[index].worldX = x;
			this.lastModel.vertices[index].worldY = y;
			this.lastModel.vertices[index].worldZ = z;
			//copy position
			double pointX = copy.points[index].worldX;
			double pointY = copy.points[index].worldY;
			double pointZ = copy.points[index].worldZ;
			this.lastModel.points[index].worldX = pointX;
			this.lastModel.points[index].worldY = pointY;
			this.lastModel.points[index].worldZ = pointZ;
		}
		//for each face in copy
		for(index = 0;index < copy.faceCount;index++)
		{	//copy face
			// vertexA/vertexB/vertexC are the three point indices of a face, so they stay valid only
			// because the vertex count is copied too.
			this.lastModel.faces[index].vertexA = copy.faces[index].vertexA;
			this.lastModel.faces[index].vertexB = copy.faces[index].vertexB;
			this.lastModel.faces[index].vertexC = copy.faces[index].vertexC;
			//copy textures
			this.lastModel.faces[index].edgeAB = copy.faces[index].edgeAB;
			this.lastModel.faces[index].edgeBC = copy.faces[index].edgeBC;
			//copy lighting
			this.lastModel.faces[index].edgeCA = copy.faces[index].edgeCA;
			this.lastModel.faces[index].mode = copy.faces[index].mode;
			this.lastModel.faces[index].frame = copy.faces[index].frame;
		}
		//copy position
		this.lastModel.translate(copy.translation.x, copy.translation.y, copy.translation.z);
	}

	//******************************************************************************
	//*** Scene Management Methods *************************************************
	//******************************************************************************

	//prepare scene
	public final void prepareScene()
	{	//set face depth
		// This stamps maxDepth into every face that exists now. Faces added after prepareScene
		// keep their old maxDepth.
		setMaxDepth(this.maxDepth);
		//allocate sort list
		this.sortedFaces = new RenderSettings[this.faceCount];
		
		//for each mesh
		MeshViewer currentMesh = this.firstModel;
		for(; currentMesh != null; currentMesh = currentMesh.next)
		{	//build vertex lists
			currentMesh.buildVertexFaces();
			//compute normals
			currentMesh.computeNormals();
		}
		
		//if no camera yet
		if(this.firstCamera == null)
		{	//add camera
			// A scene without cameras gets a default one, because draw and submitToRasterizer
			// dereference lastCamera.
			addCamera("jcamera01");
		}
		
		//for each mesh
		currentMesh = this.firstModel;
		for(;currentMesh != null; currentMesh = currentMesh.next)
		{	//summarize node lists
			currentMesh.bufferA.summarize(this);
			currentMesh.bufferC.summarize(this);
			currentMesh.bufferB.summarize(this);
		}
		
		//for each light
		Light currentLight = this.firstLight;
		for(;currentLight != null; currentLight = currentLight.next)
		{	//summarize node list
			currentLight.bufferA.summarize(this);
		}
		
		//for each camera
		SceneCamera currentCamera = this.firstCamera;
		for(;currentCamera != null;currentCamera = currentCamera.next)
		{	//summarize node lists
			currentCamera.firstTrack.summarize(this);
			currentCamera.secondTrack.summarize(this);
			currentCamera.fourthTrack.summarize(this);
			currentCamera.thirdTrack.summarize(this);
		}
		
		// Until this flag is set, update and draw do nothing.
		this.initialized = true;
	}
	
	//******************************************************************************
	//*** Scene Rendering Methods **************************************************
	//******************************************************************************
	
	//render
	public final void render(int[] imageData, int width, int height, int spanX, int spanY, double time)
	{	//update
		// The two spans and the last argument are passed on, but update uses none of them.
		this.update(spanX, spanY, time);
		
		//draw
		this.draw(imageData, width, height);
	}

	//update
	public final void update(int spanX, int spanY, double delta)
	{	//if scene is initialized
		if(this.initialized)
		{	//update models
			this.updateModels();
			//submit scene to transform workspace
			this.submitToRasterizer();
		}
	}
	
	//update models
	private final void updateModels()
	{	//for each object node
		MeshViewer currentModel = this.firstModel;
		for(;currentModel != null; currentModel = currentModel.next)
		{	//if an update is needed
			// The active flag marks a model whose normals need recomputing. It is cleared after
			// one recompute per frame.
			if(currentModel.active)
			{	//update vertex normals
				currentModel.computeNormals();
				//reset dirty flag
				currentModel.active = false;
			}
		}
	}
	
	//draw
	public final void draw(int[] pixels, int width, int height)
	{	//if scene is ready
		if(this.initialized)
		{	//cull invisible faces
			// Culling reads the camera-space points written by submitToRasterizer, so update must
			// run before draw within a frame.
			cullFaces();
			//shade models
			shadeModels();
			//compute camera clip planes
			this.lastCamera.setClipPlanes(this.lastCamera.fieldOfView);
			
			//for each visible face
			for(int index = 0;index < this.visibleFaceCount;index++)
			{	//render face
				this.polygonRenderer.setupTriangle(pixels, width, height, this.sortedFaces[index], this.lastCamera);
			}
		}
	}

	//shade models
	private final void shadeModels()
	{	//for all non-hidden models
		MeshViewer currentModel = this.firstModel;
		for(; currentModel != null; currentModel = currentModel.next)
		{	//if is visible
			if(!currentModel.hidden)
			{	//shade faces
				currentModel.shade(this.firstLight, this.ambient);
			}
		}
	}
	
	//submit to transform
	private final void submitToRasterizer()
	{	//load camera matrix
		this.lastCamera.computeViewMatrix();
		
		//for all non-hidden models
		MeshViewer currentModel = this.firstModel;
		for(; currentModel != null; currentModel = currentModel.next)
		{	//if is visible
			if(!currentModel.hidden)
			{	//add rotation
				// The per-model matrix is built as rotation, then the model transform, then the
				// camera. The multiplication order sets the transform order and must not be
				// swapped.
				this.transform.setMatrix(currentModel.rotation.matrix);
				//add translation
				this.transform.multiply(currentModel.transform.matrix);
				//add camera
				this.transform.multiply(this.lastCamera.transform.matrix);
				//translate vertices to camera watch
				this.transform.transformVertexNormals(currentModel.vertices, currentModel.points, currentModel.vertexCount);
				//translate normals to camera watch
				this.transform.transformFaceNormals(currentModel.faces, currentModel.faceCount);
				//scale the vertices
				this.transform.scale(currentModel.scale.x, currentModel.scale.y, currentModel.scale.z);
				//transform all point vectors
				this.transform.transformVertices(currentModel.vertices, currentModel.points, currentModel.vertexCount);
			}
		}
		
		//for each light
		Light currentLight = this.firstLight;
		for(; currentLight != null; currentLight = currentLight.next)
		{	//if is enabled
			if(currentLight.enabled)
			{	//set camera view
				// Lights are moved into camera space only. Disabled lights keep their last
				// worldPosition.
				this.transform.setMatrix(this.lastCamera.transform.matrix);
				//project light-source around camera
				this.transform.transformPoint(currentLight.position, currentLight.worldPosition);
			}
		}
	}
	
	//cull invisible faces
	private final void cullFaces()
	{	//reset face count
		this.visibleFaceCount = 0;
		
		//for each model
		MeshViewer currentModel = this.firstModel;
		for(; currentModel != null; currentModel = currentModel.next)
		{	//if not hidden
			if(!currentModel.hidden)
			{	//for each face in mesh
				int faceCount = currentModel.faceCount;
				int faceIndex;
				for(faceIndex = 0;faceIndex < faceCount;faceIndex++)
				{	//get view-state points
					Vertex pointA = currentModel.points[currentModel.faces[faceIndex].vertexA];
					Vertex pointB = currentModel.points[currentModel.faces[faceIndex].vertexB];
					Vertex pointC = currentModel.points[currentModel.faces[faceIndex].vertexC];
					
					//reset face buffer
					currentModel.faces[faceIndex].visible = false;
					//check for surface visibility
					double determX1 = ( (pointB.worldY
							             * pointC.worldZ)
							            - (pointB.worldZ
							               * pointC.worldY) );
					double determX2 = ( (pointB.worldX
							             * pointC.worldZ)
							            - (pointB.worldZ
							               * pointC.worldX) );
					double determX3 = ( (pointB.worldY
							             * pointC.worldX)
							            - (pointB.worldX
							               * pointC.worldY) );
					double determTotal = (pointA.worldX
					                      * determX1)
						                  - (pointA.worldY
						                     * determX2);
					boolean surfaceVisible = false;
					if(!(determTotal < pointA.worldZ * determX3))
						surfaceVisible = true;

					//if is visible
					if(surfaceVisible != false && currentModel.lightingEnabled || !currentModel.lightingEnabled)
					{	//mark as visible
						currentModel.faces[faceIndex].visible = true;
						//add to visible-list
						this.sortedFaces[this.visibleFaceCount] = currentModel.faces[faceIndex];
						//compute barycenter of face
						this.sortedFaces[this.visibleFaceCount].center.x = (pointA.worldX
						                                                 + pointB.worldX
						                                                 + pointC.worldX) / 3.0;
						this.sortedFaces[this.visibleFaceCount].center.y = (pointA.worldY
						                                                 + pointB.worldY
						                                                 + pointC.worldY) / 3.0;
						this.sortedFaces[this.visibleFaceCount].center.z = (pointA.worldZ
						                                                 + pointB.worldZ
						                                                 + pointC.worldZ) / 3.0;
						//compute depth sum of face
						this.sortedFaces[this.visibleFaceCount].depthSum = (pointA.worldZ
						                                                + pointB.worldZ
						                                                + pointC.worldZ);
						//increment visible face count
						this.visibleFaceCount = this.visibleFaceCount + 1;
					}
				}
			}
		}
		
		//if list has faces and sorting is enabled
		if(this.visibleFaceCount - 1 > 0 && this.sortEnabled != false)
		{	//sort faces depth
			sortFaces(0, this.visibleFaceCount - 1);
		}
	}
	
	//sort faces by depth, deepest first (quicksort)
	private final void sortFaces(int first, int last)
	{	//midpoint algorithm
		int topIndex = first;
		int bottomIndex = last;
		double midDepth = this.sortedFaces[(first + last) / 2].depthSum;
		do
		{	//while top face is deeper than midpoint
			while(this.sortedFaces[topIndex].depthSum > midDepth)
			{	//advance
				topIndex++;
			}
			//while bottom face is less deep than midpoint
			while(midDepth > this.sortedFaces[bottomIndex].depthSum)
			{	//advance
				bottomIndex--;
			}
			//if top and bottom have not crossed
			if(topIndex <= bottomIndex)
			{	//swap top and bottom faces
				this.swapFace = this.sortedFaces[bottomIndex];
				this.sortedFaces[bottomIndex] = this.sortedFaces[topIndex];
				this.sortedFaces[topIndex] = this.swapFace;
				//advance markers
				topIndex++;
				bottomIndex--;
			}
		}
		while(topIndex <= bottomIndex);//while top and bottom have not crossed
		//if first partition is not empty
		if(first < bottomIndex)
		{	//sort first partition
			sortFaces(first, bottomIndex);
		}
		//if second partition is not empty
		if(topIndex < last)
		{	//sort second partition
			sortFaces(topIndex, last);
		}
	}
	
	//******************************************************************************
	//*** Utility Methods **********************************************************
	//******************************************************************************

	//set ambient colour
	public final void setAmbient(double x, double y, double z)
	{	//set position
		this.ambient.offsetX = x;
		this.ambient.offsetY = y;
		this.ambient.offsetZ = z;
	}
	
	//build 256x256 shade table
	public final void buildShadeTable(short[] shadeMap, double brightness)
	{	//variables
		int shadeY;
		int shadeX;
		double radius;
		
		//for each row
		for(shadeY = 0;shadeY < 256;shadeY++)
		{	//for each column
			for(shadeX = 0;shadeX < 256;shadeX++)
			{	//set radius
				// Columns and rows map to -1..1 (column 0 gives -1, column 255 gives 1). The
				// radius is 1 - dx^2 - dy^2, so it is positive only inside the unit circle.
				radius = 1.0 - Math.pow(shadeX / 127.5 - 1.0, 2.0) - Math.pow(shadeY / 127.5 - 1.0, 2.0);
				//if is inside unit circle
				if(radius >= 0.0)
					shadeMap[(shadeY << 8) + shadeX] = (short)(int)(Math.pow(radius, 3.0) * 255.0 * brightness);
				else
					shadeMap[(shadeY << 8) + shadeX] = 0;
			}
		}
	}
	
	//set draw distance
	public final void setMaxDepth(int maxDepth)
	{	//variables
		MeshViewer modelCurrent;
		
		//set draw distance
		this.maxDepth = maxDepth;
		//for all models
		modelCurrent = this.firstModel;
		while(modelCurrent != null)
		{	//for each face in model
			int faceCount = modelCurrent.faceCount;
			int faceIndex;
			for(faceIndex = 0;faceIndex < faceCount;faceIndex++)
			{	//set draw distance
				// Every face's maxDepth receives the draw distance.
				modelCurrent.faces[faceIndex].maxDepth = maxDepth;
			}
			//advance
			modelCurrent = modelCurrent.next;
		}
	}
}
