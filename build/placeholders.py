#!/usr/bin/env python3
"""Writes the app's placeholder images: small solid-colour PNGs (no drawing library).

Run from the project root: python3 build/placeholders.py
The images go to src/main/res/mipmap-xxhdpi and src/main/res/drawable-xxhdpi.
"""
import os
import struct
import zlib

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'res')


def png(path, w, h, rgb):
    """Writes a w x h PNG filled with one colour given as 0xRRGGBB."""
    r, g, b = (rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255
    row = b'\x00' + bytes((r, g, b)) * w
    raw = row * h

    def chunk(kind, data):
        return (struct.pack('>I', len(data)) + kind + data
                + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff))

    data = (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9))
            + chunk(b'IEND', b''))
    with open(path, 'wb') as f:
        f.write(data)


PINK, GRAY, WHITE, DARK = 0xEC6A88, 0x999999, 0xFFFFFF, 0x444444

# name: (width, height, colour)
MIPMAPS = {
    'ic_launcher': (96, 96, PINK),
    # bottom tabs: selected pink, unselected grey
    'home_index': (72, 72, GRAY), 'home_index_select': (72, 72, PINK),
    'home_youwu_night': (72, 72, GRAY), 'home_youwu_select': (72, 72, PINK),
    'home_sociaty_default': (72, 72, GRAY), 'home_sociaty_select': (72, 72, PINK),
    'shopcar_default': (72, 72, GRAY), 'shopcar_selected': (72, 72, PINK),
    'home_mine_default': (72, 72, GRAY), 'home_mine_select': (72, 72, PINK),
    # placeholders and defaults
    'default_back': (96, 64, 0x968BAB),
    'default_photo': (64, 64, 0xDDDDDD),
    'default_photo2': (64, 64, 0xE8E0D0),
    'usericon_small': (64, 64, 0xCCCCCC),
    'shangcheng': (64, 64, 0xF5A623),
    'save': (48, 48, WHITE),
    'sticker_ic_close_white_18dp': (54, 54, DARK),
    'sticker_ic_scale_white_18dp': (54, 54, 0x666666),
}
# puzzle template pieces, one colour each
DEMO = [0xF28B82, 0xFBBC04, 0xFFF475, 0xCCFF90, 0xA7FFEB, 0xCBF0F8, 0xAECBFA, 0xD7AEFB, 0xFDCFE8]
for i, c in enumerate(DEMO):
    MIPMAPS['demo%d' % (i + 1)] = (96, 96, c)
# banner pictures of the product pages
BANNERS = {'photoprint': 0x8AB4F8, 'pailide': 0xF6AEA9, 'photobook_12v_yk': 0x81C995,
           'photobook_12v_rk': 0x78D9EC, 'photobook_12h_rk': 0xFCC934, 'photobook_8f_yk': 0xC58AF9,
           'photobook_7v_pm': 0xFF8BCB, 'photobook_hudie_12vyk': 0xA1C2FA, 'photobook_hudie_10vyk': 0xFDD663}
for name, c in BANNERS.items():
    first = 0 if name == 'photoprint' else 1
    for k in range(3):
        # each of the three pages a little darker, so page turns show
        shade = ((((c >> 16) & 255) * (10 - k) // 10) << 16) | ((((c >> 8) & 255) * (10 - k) // 10) << 8) \
            | ((c & 255) * (10 - k) // 10)
        MIPMAPS['%s_%d' % (name, first + k)] = (96, 64, shade)
# print size previews: the bigger the print, the bigger the picture
for name, side in (('size_three', 32), ('size_five', 40), ('size_six', 48), ('size_bigsix', 56),
                   ('size_seven', 64), ('size_eight', 72), ('size_ten', 88)):
    MIPMAPS[name] = (side * 3 // 4, side, 0xB0BEC5)

DRAWABLES = {
    'tiltebar_menu_drawable': (72, 72, WHITE),  # back button of the title bar
    'ucrop_ic_cross': (72, 72, WHITE),
    'ucrop_ic_done': (72, 72, WHITE),
}

for folder, images in (('mipmap-xxhdpi', MIPMAPS), ('drawable-xxhdpi', DRAWABLES)):
    out = os.path.join(RES, folder)
    os.makedirs(out, exist_ok=True)
    for name, (w, h, colour) in sorted(images.items()):
        png(os.path.join(out, name + '.png'), w, h, colour)
