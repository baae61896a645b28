<tileset name="path" tilewidth="128" tileheight="128" tilecount="1" columns="1">
<image source="tiles.png" width="128" height="128"/>
</tileset>
