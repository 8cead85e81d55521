/*
 * Reads the data codewords of a barcode symbol whose modules are held in a BitMatrix2. The
 * constructor checks the height, looks up a QrVersion from the height and width, and copies each
 * data region, minus the one-module frame around it, into mappingBitMatrix. readCodewords then
 * walks that matrix in diagonal zigzags, taking eight modules per codeword through
 * readUtilityPattern or one of four fixed corner shapes. Every module read through readModule is
 * marked in readMappingMatrix, and readCodewords checks these marks so that a placement already
 * consumed is not read again.
 */
package unnamed;

final class BitMatrixParser {

  private final BitMatrix2 mappingBitMatrix;
  private final BitMatrix2 readMappingMatrix;
  private final QrVersion version;

  /**
   * @param bitMatrix {@link BitMatrix2} to parse
   * @throws com.google.zxing.h if the dimension is odd or outside 8..144
   */
  BitMatrixParser(BitMatrix2 bitMatrix) throws com.google.zxing.h {
    // The height must be even and within 8..144. For example, 9 fails the (dimension & 1) test and
    // 146 fails the upper bound, and both throw before any version lookup. Only the height is
    // tested here.
    int dimension = bitMatrix.getHeight();
    if (dimension < 8 || dimension > 144 || (dimension & 0x01) != 0) {
      throw com.google.zxing.h.a();
    }
    // version must be set before extractDataRegion runs, because that method reads the region
    // sizes from this field. Swapping these two lines would dereference a null version.
    this.version = readVersion(bitMatrix);
    this.mappingBitMatrix = extractDataRegion(bitMatrix);
    // This matrix has the same size as the compacted matrix, so readModule can mark any position
    // it reads from mappingBitMatrix.
    this.readMappingMatrix = new BitMatrix2(mappingBitMatrix.getWidth(), mappingBitMatrix.getHeight());
  }

  QrVersion getVersion() {
    return version;
  }

  private static QrVersion readVersion(BitMatrix2 bitMatrix) {
	int dimension= bitMatrix.getHeight();
	int widthParam= bitMatrix.getWidth();
    return QrVersion.getVersionForDimensions(dimension,widthParam);
  }
  
  /**
   * Builds one codeword from eight fixed modules, with the first module read becoming bit 7 and
   * the last bit 0. It reads the bottom three rows of column 0, then the last two columns of row
   * 0, then rows 1..3 of the last column.
   */
  private int readBottomLeftCorner(int dimension,int widthParam){
		int dataCodeword= 0;
		dataCodeword |= (readModule(dimension-3, 0, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(dimension-2, 0, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(dimension-1, 0, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(0, widthParam-2, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(0, widthParam-1, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(1, widthParam-1, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(2, widthParam-1, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(3, widthParam-1, dimension,widthParam) ? 1 : 0);
		return dataCodeword;
	}
	/**
	 * Reads the bottom three rows of column 0, then the last four columns of row 0, then row 1 of
	 * the last column, in that order from bit 7 down to bit 0.
	 */
	private int readBottomRightCorner(int dimension,int widthParam){
		int dataCodeword= 0;
		dataCodeword |= (readModule(dimension-3, 0, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(dimension-2, 0, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(dimension-1, 0, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(0, widthParam-4, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(0, widthParam-3, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(0, widthParam-2, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(0, widthParam-1, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(1, widthParam-1, dimension,widthParam) ? 1 : 0);
		return dataCodeword;
	}
	/**
	 * Reads columns 0..2 of the bottom row, then the same five top-right modules as
	 * readBottomLeftCorner, from bit 7 down to bit 0.
	 */
	private int readTopLeftCorner(int dimension,int widthParam){
		int dataCodeword= 0;
		dataCodeword |= (readModule(dimension-1, 0, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(dimension-1, 1, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(dimension-1, 2, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(0, widthParam-2, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(0, widthParam-1, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(1, widthParam-1, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(2, widthParam-1, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(3, widthParam-1, dimension,widthParam) ? 1 : 0);
		return dataCodeword;
	}
    /**
     * Reads the first and last column of the bottom row, then the last three columns of row 0,
     * then the last three columns of row 1, from bit 7 down to bit 0.
     */
    private int readTopRightCorner(int dimension,int widthParam){
    	int dataCodeword= 0;
		dataCodeword |= (readModule(dimension-1, 0, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(dimension-1, widthParam-1, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;

		
		dataCodeword |= (readModule(0, widthParam-3, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(0, widthParam-2, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(0, widthParam-1, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(1, widthParam-3, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(1, widthParam-2, dimension,widthParam) ? 1 : 0);
		dataCodeword <<= 1;
		
		dataCodeword |= (readModule(1, widthParam-1, dimension,widthParam) ? 1 : 0);
		return dataCodeword;
	}
	
	/**
	 * Reads all codewords from the mapping matrix, handling the special corner shapes.
	 *
	 * @return the codewords in reading order
	 * @throws com.google.zxing.h if the number of codewords read does not match the version
	 */
	byte[] readCodewords() throws com.google.zxing.h {
		// The array is sized by the version's total, and the count check after the walk compares n
		// against the same value.
		final byte[] result= new byte[version.getTotalCodewords()];
		
		int row= this.mappingBitMatrix.getHeight();
		int col= this.mappingBitMatrix.getWidth();
		
		// The walk starts at row 4, column 0, where the first up-right diagonal begins.
		int row2= 4;
		int col2= 0;
		
		int dataCodeword= 0;
		
		int n= 0;
		boolean readTopLeft= false;
		boolean readBottomRight= false;
		boolean readTopRight= false;
		boolean readBottomLeft= false;
		// Each outer pass either reads one corner codeword or runs a full up-right diagonal
		// followed by a down-left diagonal. The four flags let each corner fire at most once.
		do{
			if(row2== row && col2== 0 && !readTopLeft){
				/* Check the four code word shape in corner*/ 
				dataCodeword= readTopLeftCorner(row,col);
				result[n] = (byte) dataCodeword;
				// After a corner read, the position takes one ordinary diagonal step, so the next
				// pass continues the zigzag from there.
				row2-= 2;
				col2+= 2;
				n++;
				readTopLeft= true;
			}
			else if(row2== row-2 && col2==0 && (col &3)!=0 && !readBottomRight){
				dataCodeword= readBottomRightCorner(row,col);
				result[n] = (byte) dataCodeword;
				row2-= 2;
				col2+= 2;
				n++;
				readBottomRight= true;
			}
			else if(row2== row+4 && col2==2 && (col &7)==0 && !readTopRight){
				dataCodeword= readTopRightCorner(row,col);
				result[n] = (byte) dataCodeword;
				row2-= 2;
				col2+= 2;
				n++;
				readTopRight= true;
			}
			else if(row2== row-2 && col2==0 && (col&7 )==4 && !readBottomLeft){
				dataCodeword= readBottomLeftCorner(row,col);
				result[n] = (byte) dataCodeword;
				row2-= 2;
				col2+= 2;
				n++;
				readBottomLeft= true;
			}
			else{ 
				// read diagonally upwards
				do{
					// Each do-while runs its body before testing the bounds, so positions outside
					// the matrix are stepped over without reading. A placement whose anchor module
					// is already marked, for example by a corner read, is skipped.
					if(row2<row && col2>= 0 && !readMappingMatrix.get(col2, row2)){
						dataCodeword= readUtilityPattern(row2,col2,row,col);
						result[n] = (byte) dataCodeword;
						n++;
					}
					row2-= 2;
					col2+= 2;
				}
				while(row2>=0 && col2<col);
				
				// next step
				row2+= 1;
				col2+= 3;
				
				// read diagonally downwards
				do{
					if(row2>=0 && col2<col && !readMappingMatrix.get(col2, row2)){
						dataCodeword= readUtilityPattern(row2,col2,row,col);
						result[n] = (byte) dataCodeword;
						n++;
					}					
					row2+=2;
					col2-=2;
				}
				while(row2<row && col2>=0);
				
				// last step
				row2+=	3;
				col2++;
			}
		}
		while(row2<row || col2<col);
		
		// A count that differs from the version's total throws, so a partially read symbol is
		// never returned.
		if(n!= this.version.getTotalCodewords()){
			throw com.google.zxing.h.a();
		}
		return result;
	}
	private BitMatrix2 extractDataRegion(BitMatrix2 bitMatrix) {
	    // The row count from getDimensionHorizontal must equal the matrix height, or the method
	    // throws IllegalArgumentException.
	    int symbolSizeRows = version.getDimensionHorizontal();
	    int symbolSizeColumns = version.getDimensionVertical();
	
	    if (bitMatrix.getHeight() != symbolSizeRows) {
	      throw new IllegalArgumentException(
	          "Dimension of bitMatrix must match the version size");
	    }
	
	    int dataRegionSizeRows = version.getQuietZoneWidth();
	    int dataRegionSizeColumns = version.getQuietZoneHeight();
	
	    // These are integer divisions. For example, a 20-row symbol with 8-row regions gives 20/8
	    // = 2 regions and 16 compacted rows.
	    int numDataRegionsRow = symbolSizeRows / dataRegionSizeRows;
	    int numDataRegionsColumn = symbolSizeColumns / dataRegionSizeColumns;
	
	    int sizeDataRegionRow = numDataRegionsRow * dataRegionSizeRows;
	    int sizeDataRegionColumn = numDataRegionsColumn * dataRegionSizeColumns;
	
	    BitMatrix2 bitMatrixWithoutAlignment = new BitMatrix2(sizeDataRegionColumn, sizeDataRegionRow);
	    for (int dataRegionRow = 0; dataRegionRow < numDataRegionsRow; ++dataRegionRow) {
	      int dataRegionRowOffset = dataRegionRow * dataRegionSizeRows;
	      for (int dataRegionColumn = 0; dataRegionColumn < numDataRegionsColumn; ++dataRegionColumn) {
	        int dataRegionColumnOffset = dataRegionColumn * dataRegionSizeColumns;
	        for (int i = 0; i < dataRegionSizeRows; ++i) {
	          // Each region sits inside a frame one module wide, so regions start dataRegionSize+2
	          // apart and reading begins one module in. With 8-row regions, row i = 0 of region 1
	          // is read from 1*10 + 1 = 11 and written to row 8.
	          int readRowOffset = dataRegionRow * (dataRegionSizeRows + 2) + 1 + i;
	          int writeRowOffset = dataRegionRowOffset + i;
	          for (int j = 0; j < dataRegionSizeColumns; ++j) {
	            int readColumnOffset = dataRegionColumn * (dataRegionSizeColumns + 2) + 1 + j;
	            if (bitMatrix.get(readColumnOffset, readRowOffset)) {
	              int writeColumnOffset = dataRegionColumnOffset + j;
	              bitMatrixWithoutAlignment.set(writeColumnOffset, writeRowOffset);
	            }
	          }
	        }
	      }
	    }
	    return bitMatrixWithoutAlignment;
	 }
  // Wraps negative coordinates around the symbol edges, marks the module as read and returns its value
  private boolean readModule(int row,int col,int dimension,int widthParam){
		// A negative row wraps to the bottom, and the column shifts as well. With dimension 12,
		// (16&7) = 0, so row -1, column 0 becomes row 11, column 4. With dimension 10, (14&7) = 6
		// shifts the column by -2, which can make it negative and trigger the column wrap below.
		if(row<0){
			row+= dimension;
			col+= 4- ((dimension+4) &7);
		}
		if(col<0){
			col+= widthParam;
			row+=4- ((widthParam+4) & 7);
		}
		// The module is marked before its value is returned, so readCodewords sees every consumed
		// module, including those taken by corner reads.
		readMappingMatrix.set(col, row);
		return mappingBitMatrix.get(col, row);
	}
  /**
   * Reads the placement whose bottom-right module is (row, col): two modules from row-2, three
   * from row-1 and three from row, left to right, with the first becoming bit 7. The value is in
   * 0..255, so the byte cast in readCodewords turns 128..255 into negative bytes.
   */
  private int readUtilityPattern(int row, int col, int dimension, int widthParam){
		int datacodeWord= 0;
		
		datacodeWord |= (readModule(row-2, col-2, dimension,widthParam) ? 1 : 0);
		datacodeWord <<= 1;
		
		datacodeWord |= (readModule(row-2, col-1, dimension,widthParam) ? 1 : 0);
		datacodeWord <<= 1;
		
		datacodeWord |= (readModule(row-1, col-2, dimension,widthParam) ? 1 : 0);
		datacodeWord <<= 1;
		
		datacodeWord |= (readModule(row-1, col-1, dimension,widthParam) ? 1 : 0);
		datacodeWord <<= 1;
		
		datacodeWord |= (readModule(row-1, col, dimension,widthParam) ? 1 : 0);
		datacodeWord <<= 1;
		
		datacodeWord |= (readModule(row, col-2, dimension,widthParam) ? 1 : 0);
		datacodeWord <<= 1;
		
		datacodeWord |= (readModule(row, col-1, dimension,widthParam) ? 1 : 0);
		datacodeWord <<= 1;
		
		datacodeWord |= (readModule(row, col, dimension,widthParam) ? 1 : 0);
		
		return datacodeWord;
	}
  
}
