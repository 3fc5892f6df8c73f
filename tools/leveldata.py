"""Level data for tools/genres.py: items() -> {bank-2 item: bytes}.

280: level file (geometry notes 4e), 281: tile layout of section x=1,
381: arena layout of section x=1 (format in the team brief). Big-endian.
"""
import struct

LEVELS = 30
# track record: sectionId, lineIndex, markerIndex, bodyIndex, pathIndex,
# curveIndex, height (par time, fixed s), duration (score target), scale
TRACK = (0, 0, -1, -1, -1, -1, 122880, 1000, 1024)
TRACK_POINTS = [(0, 48), (224, 48), (224, 176), (40, 176)]  # pixels; the end is the hole
WALLS = [(8, 200, 8, 260), (232, 200, 232, 260)]  # (x1, y1, x2, y2), horizontal or vertical
# The walls end above the launcher's row: shots bounce without limit, so a level shot between
# two walls at its height would never leave the board.
CURSORS = [(120, 280)]           # launcher spots (x, y)
TILES = (10, 10, 1, [1] * 100)   # cols, rows, layers, cells (frame 1..20, 0 = empty)


def ints(*v):
    return struct.pack('>%di' % len(v), *v)


def level():
    # counts: shapes, tracks, sections, lines, portals, sprites, tiles,
    #         markers, bodies, paths, curves
    out = ints(0, 0, 0, LEVELS, 1, 1, 1, 0, 0, 0, 0, 0, 0)
    for _ in range(LEVELS):
        out += ints(110, *TRACK)
    out += ints(120, 1, 1, 0, 0)     # section: layout x=1, tile frame set y=1
    out += ints(130, 0, 0)           # line: portals 0..0
    out += ints(140, 0, 0)           # portal, y=0: no keyframes; it feeds without end
    return out


def arena():
    out = struct.pack('>BB', 1, len(TRACK_POINTS))
    for p in TRACK_POINTS:
        out += struct.pack('>hh', *p)
    out += struct.pack('>B', len(WALLS))
    for w in WALLS:
        out += struct.pack('>hhhh', *w)
    out += struct.pack('>B', len(CURSORS))
    for c in CURSORS:
        out += struct.pack('>hh', *c)
    return out


def tiles():
    cols, rows, layers, cells = TILES
    return struct.pack('>bbb%db' % len(cells), cols, rows, layers, *cells)


def items():
    return {280: level(), 281: tiles(), 381: arena()}
