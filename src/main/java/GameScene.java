import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScene {

    public static int getFrameCounter() {
        return frameCounter;
    }
    public static void incrementFrameCounter() {
        frameCounter++;
    }
    public static void resetFrameCounter() {
        frameCounter = 0;
    }
    public static boolean isComboActive() {
        return comboActive;
    }
    public static int getComboScore() {
        return comboScore;
    }



    private static Node[] particles;
    private static Node freeParticles;

    private static Animation[] slots;

    private static ListNode[] cells;
    private static ListNode activeList;
    private static ListNode pendingList;
    private static ListNode collisionList;

    private static int[] hitCounts;
    private static int[] missCounts;
    private static int totalHits;
    private static int totalMisses;

   

    private static int frameCounter;
    private static int comboStart;
    private static int comboTimer;
    private static int comboDuration;
    private static int comboScore;
    private static int bonusTimer;

    private static boolean comboActive;
    private static boolean bonusActive;



    
    private static int shapeIndex = 0;
    private static int trackIndex = 0;
    private static int sectionIndex = 0;
    private static int lineIndex = 0;
    private static int portalIndex = 0;
    private static int spriteIndex = 0;
    private static int tileIndex = 0;
    private static int markerIndex = 0;
    private static int bodyIndex = 0;
    private static int pathIndex = 0;
    private static int curveIndex = 0;
    private static int keyframeIndex = 0;



    public static Animation getSprite(int slotIndex) {
        return slots[slotIndex];
    }

    // Find/obtain a free slot (0..15)
    public static int findFreeSprite() {
        for (int i = 0; i < 16; i++) {
            if (!slots[i].playing) {
                slots[i].playing = true;
                return i;
            }
        }
        return -1;
    }

    public static Actor getCell(int index) {
        return cells[index].entity;
    }

    // Initialize resources, load level and spawn initial waves
    public static void init() {
        if (pendingList == null) {
            StatTable.table = new int[4][6];
            StatTable.table[0][0] = -1;
            StatTable.table[0][1] = FixedMath.toFixed(5);
            StatTable.table[0][2] = FixedMath.toFixed(2750);
            StatTable.table[0][3] = FixedMath.toFixed(80);
            StatTable.table[0][4] = FixedMath.toFixed(2000);
            StatTable.table[0][5] = FixedMath.toFixed(250);
            StatTable.table[1][0] = 3500;
            StatTable.table[1][1] = 0;
            StatTable.table[1][2] = 0;
            StatTable.table[1][3] = FixedMath.toFixed(80);
            StatTable.table[1][4] = FixedMath.toFixed(2000);
            StatTable.table[1][5] = FixedMath.toFixed(250);
            StatTable.table[2][0] = 3750;
            StatTable.table[2][1] = -(FixedMath.toFixed(5) << 1);
            StatTable.table[2][2] = -FixedMath.toFixed(2750);
            StatTable.table[2][3] = FixedMath.toFixed(80);
            StatTable.table[2][4] = FixedMath.toFixed(2000);
            StatTable.table[2][5] = FixedMath.toFixed(250);
            StatTable.table[3][0] = -1;
            StatTable.table[3][1] = FixedMath.toFixed(800);
            StatTable.table[3][2] = FixedMath.toFixed(5500);
            StatTable.table[3][3] = FixedMath.toFixed(80);
            StatTable.table[3][4] = FixedMath.toFixed(2000);
            StatTable.table[3][5] = FixedMath.toFixed(250);
            GameState.entities = new Part[16];
            for (int ix = 0; ix < GameState.entities.length; ix++) {
                GameState.entities[ix] = new Part();
            }
            frameCounter = 0;
            bonusActive = false;
            comboActive = false;
            comboTimer = 0;
            comboStart = 0;
            comboDuration = 0;
            comboScore = 0;
            activeList = new ListNode();
            pendingList = new ListNode();
            collisionList = new ListNode();
            freeParticles = new Node();
            emitters = new ListHolder[0];
            particles = new Node[0];
            slots = new Animation[16];
            cells = new ListNode[70];
            hitCounts = new int[6];
            missCounts = new int[6];
            for (int i = 0; i < emitters.length; i++) {
                emitters[i] = new ListHolder();
            }
            for (int ix = 0; ix < slots.length; ix++) {
                slots[ix] = new Animation();
            }
            for (int ix = 0; ix < cells.length; ix++) {
                Actor actor = new Actor();
                ListNode entry = new ListNode();
                entry.entity = actor;
                actor.path = entry;
                actor.index = ix;
                cells[ix] = entry;
            }
            for (int ix = 0; ix < particles.length; ix++) {
                new Bootstrap();
                Node node = new Node();
                particles[ix] = node;
            }
        }
        Thread.yield();
        if (loadedLevel != GameConfig.levelId) {
            loadedLevel = GameConfig.levelId;
            ByteArrayInputStream byteStream = null;
            DataInputStream dataStream = null;
            baseOffset = 0;
            shapeIndex = trackIndex = sectionIndex = lineIndex = portalIndex = spriteIndex = tileIndex = markerIndex = bodyIndex = pathIndex = curveIndex = keyframeIndex = 0;
            try {
                byte[] levelData = ResourceLoader.readBytes(loadedLevel);
                byteStream = new ByteArrayInputStream(levelData);
                dataStream = new DataInputStream(byteStream);
                dataStream.readInt();
                dataStream.readInt();
                shapes = new EmptyHolder[dataStream.readInt()];
                tracks = new Track[dataStream.readInt()];
                sections = new Point2[dataStream.readInt()];
                lines = new Line[dataStream.readInt()];
                portals = new Triple[dataStream.readInt()];
                sprites = new DecodeState[dataStream.readInt()];
                tiles = new ByteBlock[dataStream.readInt()];
                markers = new Bounds[dataStream.readInt()];
                bodies = new Point3[dataStream.readInt()];
                paths = new Path[dataStream.readInt()];
                curves = new Curve[dataStream.readInt()];
                keyframes = new Rect[40];
                while (shapeIndex < shapes.length | trackIndex < tracks.length | sectionIndex < sections.length | lineIndex < lines.length | portalIndex < portals.length | spriteIndex < sprites.length | tileIndex < tiles.length | markerIndex < markers.length | bodyIndex < bodies.length | pathIndex < paths.length | curveIndex < curves.length) {
                    readRecord(dataStream);
                }
            } catch (IOException ex) {
                System.out.println(ex);
            } finally {
                TimeFormat.closeQuietly(dataStream);
                TimeFormat.closeQuietly(byteStream);
            }
        }
        Thread.yield();
        Arena.reset();
        Score.resetProgress();
        UnitPool.clearList();
        clearLists();
        Thread.yield();
        freeParticleNodes();
        UnitPool.spawnRandom(-1);
        LevelState.loadLevel(0);
        stopBonus();
        stopCombo();
        Thread.yield();
        Resources.logoImage = null;
        int startA = sections[tracks[Progress.levelIndex].sectionId].x;
        int arenaStart = GameConfig.levelId == 587333912 ? startA + 587334013 - 1 : startA;
        int tileStart = GameConfig.levelId == 587333912 ? startA + 587333913 - 1 : startA;
        TileLayer.loadFrames(sections[tracks[Progress.levelIndex].sectionId].y - 1, GameConfig.mode % 3);
        TileLayer.loadTiles(tileStart);
        Thread.yield();
        Arena.setLayout(arenaStart);
        Launcher.reset();
        Launcher.resetAim();
        frameCounter = 0;
        Thread.yield();
        restart();
        GameFlow.state = 0;
        GameFlow.enterState();
        LevelState.loadLevel(Progress.levelIndex);
        LevelState.spawnWave();
        Thread.yield();
    }

    public static void restart() {
        stopBonus();
        stopCombo();
        LevelState.spawnWave();
        frameCounter = 0;
        Score.saveScore();
        if ( GameConfig.mode != 3) {
            Score.setTarget(LevelState.current != null ? LevelState.current.duration : 1000);
        }
        Score.resetScore();
        Score.resetElapsed();
        StageConfig.setStage(0);
        UnitPool.clearList();
        releaseLists();
    }

    public static int findFreeCell() {
        if (collisionList.prev != null && collisionList.prev != collisionList) {
            ListNode entry = collisionList.prev;
            LinkUtil.remove(entry);
            int idx = entry.entity.index;
            return idx;
        }
        for (int ix = 0; ix < cells.length; ix++) {
            if (!cells[ix].entity.needsUpdate && cells[ix].prev != null && cells[ix].next != null) {
                LinkUtil.remove(cells[ix]);
            }
        }
        return -1;
    }

    public static void linkCell(ListNode entry) {
        LinkUtil.insertBefore(collisionList, entry);
    }


    public static void linkBodyCell(Actor actor) {
        ListNode cell = actor.path;
        LinkUtil.insertBefore(collisionList, cell);
    }


    public static void linkBodyToPending(Actor actor) {
        ListNode cell = actor.path;
        LinkUtil.insertBefore(pendingList, cell);
    }

    public static void recordHit(int type) {
        if (type >= 0 && type < 6) {
            hitCounts[type]++;
            totalHits++;
        } else {
            totalMisses++;
        }
    }

    public static void recordMiss(int type) {
        if (type >= 0 && type < 6) {
            missCounts[type]++;
        }
        totalMisses++;
    }

    public static int countColor(int type) {
        return hitCounts[type];
    }

    public static int getMissCount(int type) {
        return missCounts[type];
    }

    public static int getTotalHits() {
        return totalHits;
    }

    public static int getTotalMisses() {
        return totalMisses;
    }

    private static void clearLists() {
        LinkUtil.initSelfLinked(activeList);
        LinkUtil.initSelfLinked(pendingList);
        LinkUtil.initSelfLinked(collisionList);
        for (int ix = 0; ix < cells.length; ix++) {
            cells[ix].entity.needsUpdate = false;
            LinkUtil.clearLinks(cells[ix]);
            LinkUtil.insertAfter(collisionList, cells[ix]);
        }
    }

    private static void freeParticleNodes() {
        LinkUtil.initNodeRing(freeParticles);
        for (int ix = 0; ix < emitters.length; ix++) {
            LinkUtil.initNodeRing(emitters[ix].nodeList);
        }
        for (int i = 0; i < particles.length; i++) {
            Node node;
            node = particles[i];
            node.prev = null;
            node.next = null;
            Node freeHead = freeParticles;
            Node particle = particles[i];
            Node node2 = freeHead;
            particle.next = node2;
            particle.prev = node2.prev;
            if (particle.next != null) {
                particle.next.prev = particle;
            }
            if (particle.prev != null) {
                particle.prev.next = particle;
            }
        }
        TimeFormat.printList("free particles", freeParticles);
    }

    private static void readRecord(DataInputStream stream) throws IOException {
        int id = stream.readInt();
        switch (id) {
            case 110:
                tracks[trackIndex] = new Track();
                tracks[trackIndex].sectionId = stream.readInt();
                tracks[trackIndex].lineIndex = stream.readInt();
                tracks[trackIndex].markerIndex = stream.readInt();
                tracks[trackIndex].bodyIndex = stream.readInt();
                tracks[trackIndex].pathIndex = stream.readInt();
                tracks[trackIndex].curveIndex = stream.readInt();
                tracks[trackIndex].height = stream.readInt();
                tracks[trackIndex].duration = stream.readInt();
                tracks[trackIndex].scale = stream.readInt();
                trackIndex++;
                break;
            case 120:
                sections[sectionIndex] = new Point2();
                sections[sectionIndex].x = stream.readInt();
                sections[sectionIndex].y = stream.readInt();
                stream.readInt();
                stream.readInt();
                sectionIndex++;
                break;
            case 130:
                lines[lineIndex] = new Line();
                lines[lineIndex].start = stream.readInt();
                lines[lineIndex].end = stream.readInt();
                lines[lineIndex].length = lines[lineIndex].end - lines[lineIndex].start + 1;
                lineIndex++;
                break;
            case 140:
                portals[portalIndex] = new Triple();
                portals[portalIndex].x = stream.readInt();
                portals[portalIndex].y = stream.readInt();
                if (portals[portalIndex].y > 0) {
                    portals[portalIndex].z = keyframeIndex;
                    baseOffset = portals[portalIndex].z;
                } else {
                    portals[portalIndex].z = -1;
                }
                portalIndex++;
                break;
            case 150:
                sprites[spriteIndex] = new DecodeState();
                sprites[spriteIndex].position = stream.readInt();
                byte[] buffer = new byte[6];
                int count = 0;
                for (int ix = 0; ix < buffer.length; ix++) {
                    byte value;
                    value = stream.readByte();
                    if (value > 0) {
                        buffer[count] = (byte) (value - 1);
                        count++;
                    }
                }
                sprites[spriteIndex].data = new byte[count];
                System.arraycopy(buffer, 0, sprites[spriteIndex].data, 0, count);
                stream.readByte();
                stream.readByte();
                sprites[spriteIndex].length = stream.readInt();
                sprites[spriteIndex].offset = stream.readInt();
                sprites[spriteIndex].bitBuffer = stream.readInt();
                sprites[spriteIndex].bitCount = stream.readInt();
                sprites[spriteIndex].start = stream.readInt();
                if (sprites[spriteIndex].start > 0) {
                    sprites[spriteIndex].end = keyframeIndex;
                    baseOffset = sprites[spriteIndex].end;
                } else {
                    sprites[spriteIndex].end = -1;
                }
                spriteIndex++;
                break;
            case 160:
                keyframes[keyframeIndex] = new Rect();
                stream.readInt();
                keyframes[keyframeIndex].left = stream.readInt();
                keyframes[keyframeIndex].top = stream.readInt();
                int value;
                value = stream.readInt();
                if (value != -1) {
                    value += baseOffset;
                }
                keyframes[keyframeIndex].width = value;
                keyframes[keyframeIndex].height = stream.readInt();
                keyframeIndex++;
                break;
            case 170: 
            case 171: 
            case 172:
                tiles[tileIndex] = new ByteBlock();
                tiles[tileIndex].width = id;
                tiles[tileIndex].height = stream.readInt();
                tiles[tileIndex].offset = stream.readInt();
                tiles[tileIndex].length = stream.readInt();
                if (id == 170) {
                    tiles[tileIndex].data = new byte[tiles[tileIndex].offset];
                    for (int ix = 0; ix < tiles[tileIndex].length; ix++) {
                        tiles[tileIndex].data[ix] = stream.readByte();
                    }
                    for (int padIndex = 0; padIndex < (4 - tiles[tileIndex].offset % 4) % 4; padIndex++) {
                        stream.readByte();
                    }
                } else {
                    count = 0;
                    buffer = new byte[tiles[tileIndex].length];
                    for (int ix = 0; ix < buffer.length; ix++) {
                        buffer[ix] = stream.readByte();
                        if (buffer[ix] != -125) {
                            count++;
                            if (buffer[ix] >= 0) {
                                tiles[tileIndex].width = 171;
                            } else {
                                tiles[tileIndex].width = 172;
                                buffer[ix] = (byte) (-buffer[ix] - 1);
                            }
                        }
                        tiles[tileIndex].data = new byte[count];
                        System.arraycopy(buffer, 0, tiles[tileIndex].data, 0, count);
                    }
                }
                tileIndex++;
                break;
            case 180:
                shapes[shapeIndex] = new EmptyHolder();
                stream.readInt();
                stream.readInt();
                shapeIndex++;
                break;
            case 300:
                markers[markerIndex] = new Bounds();
                stream.readInt();
                markers[markerIndex].left = stream.readInt();
                markers[markerIndex].top = stream.readInt();
                markers[markerIndex].right = stream.readInt();
                stream.readInt();
                markers[markerIndex].bottom = stream.readInt();
                stream.readInt();
                stream.readInt();
                stream.readInt();
                stream.readInt();

                markerIndex++;
                break;
            case 310:
                bodies[bodyIndex] = new Point3();
                bodies[bodyIndex].x = stream.readInt();
                bodies[bodyIndex].y = stream.readInt();
                bodies[bodyIndex].z = stream.readInt();
                bodyIndex++;
                break;
            case 320:
                paths[pathIndex] = new Path();
                paths[pathIndex].min = stream.readInt();
                paths[pathIndex].max = stream.readInt();
                paths[pathIndex].lowScale = stream.readInt();
                paths[pathIndex].midScale = stream.readInt();
                paths[pathIndex].highScale = stream.readInt();
                paths[pathIndex].fullScale = stream.readInt();
                pathIndex++;
                break;
            case 330:
                curves[curveIndex] = new Curve();
                curves[curveIndex].points = new int[16];
                for (int ix = 0; ix < curves[curveIndex].points.length; ix++) {
                    curves[curveIndex].points[ix] = stream.readInt();
                }
                curveIndex++;
                break;
            default:
                throw new IOException("invalid structure id: " + id);
        }
    }

    public static void releaseLists() {
        for (int i = 0; i < 2; i++) {
            Collision.resetState(Arena.players[i]);
        }
        ListNode node = pendingList.prev;
        while (node != pendingList) {
            ListNode next = node.prev;
            OrbiterRules.removeOrbiter(node.entity);
            node = next;
        }
        node = activeList.prev;
        while (node != activeList) {
            ListNode next = node.prev;
            OrbiterRules.removeOrbiter(node.entity);
            node = next;
        }
    }

    public static int countActiveSlots() {
        int count = 0;
        for (int i = 0; i < 2; i++) {
            if (Arena.players[i].paused && Arena.players[i].score != 31) {
                count++;
            }
        }
        return count;
    }

    public static void applyToActive(int value) {
        for (int i = 0; i < 2; i++) {
            if (Arena.players[i].paused && Arena.players[i].score != 31) {
                Collision.applyDamage(value, Arena.players[i]);
            }
        }
    }

    public static void startBonus() {
        if (!bonusActive) {
            GameFlow.setSubState();
            bonusActive = true;
            bonusTimer = 7500;
        }
    }

    private static void stopBonus() {
        bonusActive = false;
        bonusTimer = 0;
    }

    public static void startCombo() {
        if (!comboActive) {
            GameFlow.setSubState();
            comboActive = true;
            comboTimer = 0;
            comboStart = totalHits;
            comboDuration = 3000;
            comboScore = 0;
        }
    }

    private static void stopCombo() {
        comboActive = false;
        comboTimer = 0;
        comboStart = 0;
        comboDuration = 0;
        comboScore = 0;
    }

    public static boolean tickCombo() {
        boolean result = true;
        comboTimer++;
        if (comboStart > 0) {
            if (FixedMath.ratio(0, FixedMath.toFixed(comboStart), FixedMath.toFixed(comboTimer)) < 307) {
                return result;
            }
            if (comboDuration > 0) {
                result = false;
                comboTimer--;
                return result;
            }
        }
        stopCombo();
        return result;
    }

    public static void update(Frame frame) {
        frame.dt = FixedMath.divFixed(FixedMath.toFixed(frame.delta), FixedMath.toFixed(1000));
        Frame frame1 = frame;

        Launcher.update(frame);
        OrbiterRules.updateOrbiters(activeList, frame1);
        OrbiterRules.updateOrbiters(pendingList, frame1);

        for (int playerIndex = 0; playerIndex < 2; playerIndex++) {
            if (Arena.players[playerIndex].paused) {
                Collision.collide(frame1, Arena.players[playerIndex]);
            }
        }

        Frame frame2 = frame;

        ListNode node = pendingList.prev;
        while (node != pendingList) {
            ListNode next = node.prev;
            int result;
            result = 0;
            int bestDist = 0;
            for (int wallIndex = 0; wallIndex < 6; wallIndex++) {
                if (Arena.walls[wallIndex].initialized) {
                    Position.getWorldPos(node.entity, sweepMin);
                    Position.getScreenPos(node.entity, sweepMax);
                    Vec2[] wall = {Arena.walls[wallIndex].start, Arena.walls[wallIndex].end};
                    if (CollisionMath.intersectSegments(sweepA, sweepB, wall, 1, sweepMin, sweepMax)) {
                        if (result != 0) {
                            Position.getWorldPos(node.entity, tmpPos);
                            FixedMath.sub(tmpDelta, sweepA, tmpPos);
                            int dist;
                            dist = FixedMath.lengthSq(tmpDelta);
                            if (dist < bestDist) {
                                bestSweep.copy(sweepA);
                                bestContact.copy(sweepB);
                                bestDist = dist;
                            }
                        } else {
                            result = 1;
                            bestSweep.copy(sweepA);
                            bestContact.copy(sweepB);
                            Position.getWorldPos(node.entity, tmpPos);
                            FixedMath.sub(tmpDelta, sweepA, tmpPos);
                            bestDist = FixedMath.lengthSq(tmpDelta);
                        }
                    }
                }
            }
            if (result != 0) {
                FixedMath.clamp(bestContact);
                OrbiterRules.moveToward(node.entity, bestSweep, bestContact, frame2);
            }
            if (node.entity.needsUpdate) {
                ListNode bestCandidate = null;
                GameState2 bestPlayer = null;
                int matches = 0;
                int bestValue = frame2.delta;
                for (int playerIndex2 = 0; playerIndex2 < 2; playerIndex2++) {
                    frame2.gameState = Arena.players[playerIndex2];
                    if (!frame2.gameState.paused || frame2.gameState.score == 31) {
                        continue;
                    }
                    int limit = Collision.elapsed(frame2.gameState);
                    ListNode playerPath;
                    playerPath = frame2.gameState.unitList;
                    ListNode candidate = playerPath.prev;
                    ListNode nextCandidate;
                    for (; candidate != playerPath; candidate = nextCandidate) {
                        nextCandidate = candidate.prev;
                        if (14 == candidate.entity.state || candidate.entity.cooldown >= limit) {
                            continue;
                        }
                        Actor candidateActor = candidate.entity;
                        Actor nodeActor = node.entity;
                        int step = frame2.delta;
                        aabbMin[0] = nodeActor.worldX;
                        aabbMin[1] = nodeActor.worldY;
                        aabbMax[0] = nodeActor.posX;
                        aabbMax[1] = nodeActor.posY;
                        otherAabbMin[0] = candidateActor.worldX;
                        otherAabbMin[1] = candidateActor.worldY;
                        otherAabbMax[0] = candidateActor.posX;
                        otherAabbMax[1] = candidateActor.posY;
                        boolean hit;
                        hit = SweepTest.sweep(aabbMin, aabbMax, otherAabbMin, otherAabbMax, nodeActor.radius, candidateActor.radius, step);
                        int timeValue;
                        timeValue = hit ? SweepTest.time : Integer.MIN_VALUE;
                        if (timeValue == Integer.MIN_VALUE) {
                            continue;
                        }
                        matches++;
                        if (matches == 1) {
                            bestCandidate = candidate;
                            bestPlayer = Arena.players[playerIndex2];
                            bestValue = timeValue;
                            continue;
                        }
                        if (timeValue < bestValue) {
                            bestCandidate = candidate;
                            bestPlayer = Arena.players[playerIndex2];
                            bestValue = timeValue;
                        }
                    }
                }
                frame2.gameState = null;
                if (bestCandidate != null) {
                    OrbiterRules.notifyNeighbor(bestCandidate.entity, node.entity, bestPlayer, frame2, bestValue);
                }
            }
            node = next;
        }
        Frame frame3 = frame;
        Launcher.applyTick(frame);
        for (int i = 0; i < 2; i++) {
            Collision.postCollide(frame3, Arena.players[i]);
        }
        OrbiterRules.tickOrbiters(activeList, frame3);
        OrbiterRules.tickOrbiters(pendingList, frame3);
        Frame frame4 = frame;
        if (12 != GameFlow.getState() && 8 != GameFlow.getState()) {
            LevelState.spawnCount += frame4.dt;
        }
        if (LevelState.initialDelay <= 0) {
            int pulses = LevelState.pulseCount;
            int fire = 0;
            if (LevelState.timings != null) {
                int roll = RandomUtil.randomRange(0, 1024);
                fire = roll < LevelState.timings.z ? 1 : 0;
            }
            LevelState.pulseCount = pulses + (fire != 0 ? 1 : 0);
            LevelState.initialDelay = LevelState.randomDelay();
        } else {
            LevelState.initialDelay -= frame4.delta;
        }
        if (comboActive) {
            if (comboDuration > 0) {
                comboDuration -= frame.delta;
            } else {
                stopCombo();
            }
            if (comboScore > 0) {
                comboScore -= frame.delta;
            }
        }
        if (bonusActive) {
            GameState2[] players = Arena.players;
            boolean allDone = true;
            for (int j = 0; j < players.length; j++) {
                if (players[j].paused && players[j].lives > 0) {
                    allDone = false;
                    break;
                }
            }
            if (allDone) {
                applyToActive(0);
                stopBonus();
            } else if (bonusTimer > 0) {
                bonusTimer -= frame.delta;
            } else {
                stopBonus();
            }
        }
        Score.tick(frame);
    }

    public static void render(Graphics graphics) {
        if (Resources.logoImage == null) {
            Graphics offscreen;
            Resources.logoImage = Image.createImage(GameConfig2.screenWidth, GameConfig2.screenHeight);
            offscreen = Resources.logoImage.getGraphics();
            offscreen.setColor(0);
            offscreen.fillRect(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
            TileLayer.paintTiles(offscreen);
            for (int wallIndex = 0; wallIndex < 6; wallIndex++) {
                if (Arena.walls[wallIndex].initialized) {
                    Arena.walls[wallIndex].paint(offscreen);
                }
            }
            for (int playerIndex = 0; playerIndex < 2; playerIndex++) {
                if (Arena.players[playerIndex].paused) {
                    Drawables.renderScene(Arena.players[playerIndex], offscreen);
                }
            }
            for (int bumperIndex = 0; bumperIndex < 4; bumperIndex++) {
                Arena.cursors[bumperIndex].paint(offscreen);
            }
            for (int playerIndex2 = 0; playerIndex2 < 2; playerIndex2++) {
                if (Arena.players[playerIndex2].paused) {
                    Collision.getCellPos(cellPos, Arena.players[playerIndex2]);
                    Resources.edgeSprite.drawFrame(offscreen, cellPos.x >> 10, cellPos.y >> 10, 3);
                }
            }
        }
        for (int typeIndex = 0; typeIndex < 6; typeIndex++) {
            hitCounts[typeIndex] = 0;
            missCounts[typeIndex] = 0;
        }
        totalHits = 0;
        totalMisses = 0;
        graphics.drawImage(Resources.logoImage, 0, 0, 20);
        for (int i = 0; i < 2; i++) {
            if (Arena.players[i].paused) {
                Drawables.renderLayer(graphics, Arena.players[i]);
            }
        }
        OrbiterRules.renderOrbiters(pendingList, graphics);
        OrbiterRules.renderOrbiters(activeList, graphics);
        Launcher.render(graphics);
        Score.render(graphics);
    }

    private static int baseOffset;
    private static int loadedLevel = -1;

    public static Track[] tracks;
    private static Point2[] sections;

    public static Line[] lines;
    public static Triple[] portals;
    private static ListHolder[] emitters;
    public static DecodeState[] sprites;
    public static ByteBlock[] tiles;
    public static Bounds[] markers;
    public static Point3[] bodies;
    public static Path[] paths;
    public static Curve[] curves;
    public static Rect[] keyframes;
    private static EmptyHolder[] shapes;
    

    // cached vectors for collision/segments used by update and render
    private static Vec2 cellPos;
    private static Vec2 bestSweep;
    private static Vec2 bestContact;
    private static Vec2 sweepMin;
    private static Vec2 sweepMax;
    private static Vec2 sweepA;
    private static Vec2 sweepB;

    private static Vec2 tmpPos;
    private static Vec2 tmpDelta;

    static {
        bestSweep = new Vec2();
        bestContact = new Vec2();
        sweepA = new Vec2();
        sweepB = new Vec2();
        sweepMin = new Vec2();
        sweepMax = new Vec2();
        tmpDelta = new Vec2();
        tmpPos = new Vec2();
        new Vec2();
        new Vec2();
        cellPos = new Vec2();
    }


    private static int[] aabbMin = new int[2];
    private static int[] aabbMax = new int[2];
    private static int[] otherAabbMin = new int[2];
    private static int[] otherAabbMax = new int[2];


}
