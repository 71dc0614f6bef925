/*
 * Cuts a source bitmap into a grid of tiles and shows each tile as an ImageView placed at the
 * tile's own position, so the grid rebuilds the picture on screen. The constructor applies the
 * widget config and, only if that succeeds, loads the source image and an optional frame image.
 * The cutting waits until the layout is attached: splitBitmap fills tiles, then addTileViews turns
 * them into child views. On detach every tile bitmap is recycled, tiles is emptied and the
 * children are removed, so the next attach rebuilds them. When a frame image exists, each tile
 * also gets a composite of the tile with the frame stretched over it, shown in a second view that
 * starts invisible.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.config.ConfigParser.FrameAnimWidget;
import com.eltelin.lockmarket.util.BitmapUtils;
import com.eltelin.lockmarket.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout which cut bitmap into tileView and layout them in itself.
 */
public class TileLayout extends RelativeLayout
{
  /**
   * Widget config whose rowNumber, columnNumber, imageName and frame fields set the grid size and
   * the images.
   */
  private FrameAnimWidget config;
  private Context context;
  protected int columns;
  /**
   * Views showing the plain tile bitmaps, one per tile in tile order, visible once added.
   */
  protected List<ImageView> overlayViews;
  protected int rows;
  protected int tileHeight;
  protected int tileWidth;
  /**
   * Views showing the composite bitmaps, one per tile in tile order; empty when there is no frame
   * image, and invisible once added.
   */
  protected List<ImageView> pieceViews;
  /**
   * Result of ResourceUtils.applyLayout in the constructor; when false no images are loaded and
   * attaching builds nothing.
   */
  protected boolean loaded;
  protected Bitmap overlayBitmap;
  /**
   * Tiles in row-major order; its being empty is what tells onAttachedToWindow to cut again.
   */
  protected List<Tile> tiles;
  protected Bitmap sourceBitmap;

  public final boolean isLoaded()
  {
    return this.loaded;
  }

  public TileLayout(Context context, FrameAnimWidget config,
      Resources resources, String themePkgName)
  {
    super(context);

    this.pieceViews = null;
    this.overlayViews = null;
    // Defaults, replaced below only when the config applies.
    this.columns = 10;
    this.rows = 6;
    this.tiles = new ArrayList();
    this.context = context;
    this.config = config;
    this.loaded = ResourceUtils.applyLayout(this, config);
    if (this.loaded)
    {
      // columns is read from the config's rowNumber and rows from its columnNumber; splitBitmap
      // uses rows as the vertical count and columns as the horizontal one.
      this.columns = ConfigParser.parseInt(this.config.rowNumber);
      this.rows = ConfigParser.parseInt(this.config.columnNumber);
      // The source image goes through BitmapUtils.prepare; the frame image is loaded as is, and
      // when it is null no composites are built.
      this.sourceBitmap = BitmapUtils.prepare(ResourceUtils
          .getBitmap(resources, themePkgName, this.config.imageName));
      this.overlayBitmap = ResourceUtils.getBitmap(resources, themePkgName,
          this.config.frame);
    }

  }

  /**
   * Appends rows*columns tiles in row-major order (index = row*columns + column), each cut from
   * sourceBitmap with Bitmap.createBitmap; because it appends, it is only called while tiles is
   * empty.
   */
  protected final void splitBitmap(Bitmap sourceBitmap, int rows, int columns)
  {
    int sourceWidth = sourceBitmap.getWidth();
    int sourceHeight = sourceBitmap.getHeight();
    // Rounds width/columns to the nearest integer, halves up, since the cast applies to the sum
    // before the integer division. Example: width 1085 with 10 columns gives (1085+5)/10 = 109;
    // width 1080 gives 1085/10 = 108.
    this.tileWidth = ((int) (sourceWidth + 0.5D * columns) / columns);

    this.tileHeight = ((int) (sourceHeight + 0.5D * rows) / rows);

    for (int i = 0; i < rows; i++)
    {
      for (int j = 0; j < columns; j++)
      {

        Tile tile = new Tile();
        tile.index = (i * columns + j);
        int left = this.tileWidth * j;
        int top = this.tileHeight * i;

        tile.left = left;
        tile.top = top;
        // The last column takes whatever width is left, so tile widths add up to the source width:
        // width 1085 and tileWidth 109 give 1085 - 109*9 = 104. The last row does the same for
        // height.
        if (j == columns - 1)
          tile.width = (sourceWidth - this.tileWidth * (columns - 1));
        else
          tile.width = this.tileWidth;

        if (i == rows - 1)
          tile.height = (sourceHeight - this.tileHeight * (rows - 1));
        else
          tile.height = this.tileHeight;

        Bitmap pieceBitmap = Bitmap.createBitmap(sourceBitmap, left, top,
            tile.width, tile.height);

        tile.tileBitmap = pieceBitmap;

        // The frame is stretched to the tile's exact size and drawn over a copy of the tile on a
        // new ARGB_8888 bitmap, leaving tileBitmap itself untouched for the plain view.
        if (this.overlayBitmap != null)
        {
          Bitmap pieceFrontMask = Bitmap.createScaledBitmap(
              this.overlayBitmap, pieceBitmap.getWidth(),
              pieceBitmap.getHeight(), true);
          Bitmap compositeBitmap = Bitmap.createBitmap(
              pieceBitmap.getWidth(), pieceBitmap.getHeight(),
              Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(compositeBitmap);
          canvas.drawBitmap(pieceBitmap, 0.0F, 0.0F, null);
          canvas.drawBitmap(pieceFrontMask, 0.0F, 0.0F, null);
          tile.compositeBitmap = compositeBitmap;

        }

        if (!(pieceBitmap.isRecycled()))
          pieceBitmap.isRecycled();
        this.tiles.add(tile);
      }
    }
  }

  /**
   * Builds only when loaded, the source bitmap exists and no tiles are held, so a second attach
   * without a detach in between builds nothing twice.
   */
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    if (this.loaded && this.sourceBitmap != null && this.tiles.isEmpty())
    {
      splitBitmap(this.sourceBitmap, this.rows, this.columns);
      addTileViews();
    }
  }

  /**
   * Recycles both bitmaps of every tile; the composite is null-checked because it exists only with
   * a frame image, while splitBitmap sets tileBitmap for every tile.
   */
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    if ((this.tiles != null) && (this.tiles.size() >= 0))
    {
      for (Tile tile : this.tiles)
      {
        if (!(tile.tileBitmap.isRecycled()))
          tile.tileBitmap.recycle();

        if ((tile.compositeBitmap != null)
            && !(tile.compositeBitmap.isRecycled()))
          tile.compositeBitmap.recycle();

      }
      // The views showed the recycled tiles; the next attach cuts and adds them afresh.
      this.tiles.clear();
      removeAllViews();
    }
  }

  /**
   * Adds two views per tile: the composite view first and INVISIBLE, then the plain tile view,
   * VISIBLE and later in child order so it draws above. Both lists are read by tile index, which
   * holds because the frame exists for all tiles or for none, so each list is either full or
   * empty.
   */
  protected final void addTileViews()
  {
    this.pieceViews = new ArrayList();
    this.overlayViews = new ArrayList();
    for (int i = 0; i < this.tiles.size(); i++)
    {
      if (this.tiles.get(i).compositeBitmap != null)
      {
        ImageView backView = new ImageView(this.context);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backView.setLayoutParams(backParams);
        backView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backView.setImageBitmap(this.tiles.get(i).compositeBitmap);
        this.pieceViews.add(backView);
        layoutTile(this.pieceViews.get(i), this.tiles
            .get(i));
        addView(this.pieceViews.get(i));
        this.pieceViews.get(i).setVisibility(View.INVISIBLE);
      }

      if (this.tiles.get(i).tileBitmap != null)
      {
        ImageView pieceView = new ImageView(this.context);
        RelativeLayout.LayoutParams pieceParams = new RelativeLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pieceView.setLayoutParams(pieceParams);
        pieceView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        pieceView.setImageBitmap(this.tiles.get(i).tileBitmap);
        this.overlayViews.add(pieceView);
        layoutTile(this.overlayViews.get(i), this.tiles
            .get(i));
        addView(this.overlayViews.get(i));
        this.overlayViews.get(i).setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Places the view at the tile's source coordinates with margins on all four sides measured
   * against the screen: left and top are the tile's offsets, right and bottom are what remains of
   * the screen width and height. Example: screen width 1080, tile left 108 and width 108 give a
   * right margin of 1080 - 108 - 108 = 864.
   */
  public void layoutTile(View tileView, Tile tile) {
    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.setMargins(tile.left, tile.top,
        ResourceUtils.getScreenWidth() - tile.left - tile.width, ResourceUtils.getScreenHeight()
            - tile.top - tile.height);
    tileView.setLayoutParams(new RelativeLayout.LayoutParams(params));
  }

  /**
   * Position, size and bitmaps of one grid cell, in source-bitmap pixels; compositeBitmap stays
   * null when there is no frame image.
   */
  public final class Tile
  {
    protected Tile()
    {
    }

    public int left;
    public int top;
    public int width;
    public int height;
    public int index = 0;

    public Bitmap compositeBitmap = null;
    public Bitmap tileBitmap = null;

  }
}
