"""Writes the resource banks src/main/resources/{2,9,1}: blank placeholder art,
palette keys, empty MIDI, font metrics, the level data of leveldata.py, the
index and the language bank (each string is the decimal of its own id)."""
import os, struct, zlib
import leveldata


def chunk(kind, body):
    return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))


def utf(text):  # as DataInputStream.readUTF reads it (ASCII only)
    return struct.pack('>H', len(text)) + text.encode()


def png(w, h, rgb):  # indexed, one-colour palette, filled with colour 0
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes(rgb)) + chunk(b'IDAT', zlib.compress(bytes((w + 1) * h)))
            + chunk(b'IEND', b''))


def bank(items, array=False):  # flags 0x4000: s32 offsets; 0x8000: ids are baseId+i
    ids = sorted(items)
    pos = 8 + 4 * len(ids) + (2 if array else 2 * len(ids))
    head = struct.pack('>HH', 0xC000 if array else 0x4000, len(ids)) + (struct.pack('>H', ids[0]) if array else b'')
    for i in ids:
        head += (b'' if array else struct.pack('>H', i)) + struct.pack('>i', pos)
        pos += len(items[i])
    return head + struct.pack('>i', pos) + b''.join(items[i] for i in ids)


WHITE, GREY, DARK, GOLD = (240, 240, 240), (128, 128, 128), (64, 64, 64), (240, 180, 0)
ART = {554: (8, 10, WHITE), 551: (16, 16, WHITE), 570: (8, 8, WHITE), 569: (6, 6, WHITE),
       516: (64, 32, GOLD), 513: (240, 20, DARK), 565: (8, 8, WHITE), 527: (20, 20, GREY),
       555: (20, 20, GOLD), 517: (10, 10, WHITE), 511: (12, 12, GOLD), 506: (12, 12, GOLD),
       548: (60, 16, (96, 96, 96)), 520: (60, 16, (96, 96, 96)), 544: (4, 16, (32, 32, 32)),
       566: (4, 6, GOLD), 529: (16, 16, GREY), 588: (8, 8, WHITE), 556: (12, 12, (80, 60, 40)),
       504: (6, 6, (160, 120, 80)), 578: (16, 16, (120, 0, 0)), 509: (32, 12, GREY),
       525: (240, 12, DARK)}
for i in (338, 339, 340, 341):
    ART[i] = (16, 16, WHITE)                     # ball state frames, recoloured by the keys
for i in (327, 328, 332, 333, 334, 367, 368, 369, 370, 371, 372, 373):
    ART[i] = (16, 16, GREY)
for i in (512, 557, 535, 510, 582, 543):
    ART[i] = (8, 8, GREY)                        # wall pieces
for i in (547, 579, 524):
    ART[i] = (16, 4, GOLD)                       # aim pointer, drawn with transforms
for base, rgb in ((456, (16, 16, 48)), (476, (40, 24, 16)), (256, (16, 40, 40))):
    for i in range(20):
        ART[base + i] = (24, 32, rgb)            # tile frames: 10x10 of them fill 240x320

KEYS = {315: (230, 40, 40), 316: (40, 200, 60), 317: (50, 90, 240), 318: (240, 220, 40),
        319: (210, 60, 210), 320: (40, 210, 220), 526: GREY}
for first in (278, 454, 276):
    KEYS[first], KEYS[first + 1] = (16, 48, 16), (48, 16, 48)

MIDI = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 4) + b'\x00\xff\x2f\x00'
CHARS = ''.join(map(chr, range(32, 127)))
FONT = (bytes(5) + struct.pack('>BbbHH', 10, 1, 0, len(CHARS), 0) + utf(CHARS)
        + struct.pack('>hhbbbbbb', 0, 0, 6, 8, 0, 1, 6, 0) * len(CHARS) + utf(''))

b2 = {i: png(*a) for i, a in ART.items()}
b2.update({i: chunk(b'PLTE', bytes(rgb)) for i, rgb in KEYS.items()})
b2.update({i: MIDI for i in (311, 312, 313, 314)})
b2[533] = FONT
b2.update(leveldata.items())
# no table; two banks, each named and labelled by its own number, both on language file 1
index = struct.pack('>iB', 0, 2) + b''.join(utf(str(i)) + utf(str(i)) + struct.pack('>i', 1) for i in range(2))
b9 = {498: index, 496: b'\0\0', 497: b'\0\0', 500: b'\0\0'}
b1 = {i: str(0x21FF0000 | i).encode() for i in range(391, 592)}

out = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
os.makedirs(out, exist_ok=True)
for name, items, array in (('2', b2, False), ('9', b9, False), ('1', b1, True)):
    with open(os.path.join(out, name), 'wb') as f:
        f.write(bank(items, array))
